/*
 * Holds the reply to a checkout: order, bill, customer, total amount, gift balance used and
 * remaining, and the amount paid through each payment channel.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any field missing from the input with zero or an
 * empty string instead of failing.
 */
@Serializable
data class CustomerGiftCheckoutReply(
    val order_id: Long = 0,
    val bill_id: Long = 0,
    val customer_phone: String = "",
    val customer_name: String = "",
    val total_amount: Double = 0.0,
    val gift_used: Double = 0.0,
    val cash_paid: Double = 0.0,
    val wechat_paid: Double = 0.0,
    val alipay_paid: Double = 0.0,
    val member_paid: Double = 0.0,
    val gift_remaining: Double = 0.0,
    val per_use_limit: Double = 0.0,
    val payment_method: String = ""
)
