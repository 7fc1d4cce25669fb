/*
 * Holds a gift checkout request: the customer phone, the gift deduction, the payment method, the
 * amount paid on each channel, and optional member and auth-code fields.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Property names are used as the serialized keys, and decoding fills in the defaulted fields when
 * their keys are absent.
 */
@Serializable
data class CustomerGiftCheckoutRequest(
    val phone: String,
    val plate_number: String = "",
    val gift_deduction: Double,
    val payment_method: String,
    val cash_paid: Double = 0.0,
    val wechat_paid: Double = 0.0,
    val alipay_paid: Double = 0.0,
    val member_paid: Double = 0.0,
    val member_id: Long = 0L,
    val member_phone: String = "",
    val member_password: String = "",
    val wechat_auth_code: String = "",
    val alipay_auth_code: String = ""
)
