/*
 * Records one bill's total and how it was split across payment methods.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Decoded input may leave out the defaulted fields, but not fields like paid_at.
 */
@Serializable
data class Bill(
    val id: Int,
    val total_price: Float,
    val cash: Float,
    val wechat: Float,
    val alipay: Float,
    val member_balance: Float = 0F,
    val member_id: Int = 0,
    val member_no: String = "",
    val customer_gift: Float = 0F,
    val customer_gift_phone: String = "",
    val paid_at:String
)
