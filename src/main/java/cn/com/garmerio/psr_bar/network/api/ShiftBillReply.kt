/*
 * Holds one shift bill decoded with kotlinx.serialization: a staff member's shift window, order
 * totals, income split by payment channel, uncollected orders and cash handover figures.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits a key still decodes. The four cash fields
 * default to null rather than 0.0, which keeps an absent value distinct from a recorded zero.
 */
@Serializable
data class ShiftBillReply(
    val id: Long = 0,
    val merchant_id: Long = 0,
    val staff_id: Long = 0,
    val staff_name_zh: String = "",
    val staff_name_ug: String = "",
    val shift_start: String = "",
    val shift_end: String = "",
    val order_count: Long = 0,
    val order_amount: Double = 0.0,
    val in_cash: Double = 0.0,
    val in_wechat: Double = 0.0,
    val in_alipay: Double = 0.0,
    val in_member_balance: Double = 0.0,
    val in_customer_gift: Double = 0.0,
    val in_recharge: Double = 0.0,
    val uncollected_count: Long = 0,
    val uncollected_amount: Double = 0.0,
    val actual_cash: Double? = null,
    val handover_cash: Double? = null,
    val keep_cash: Double? = null,
    val cash_diff: Double? = null,
    val created_at: String = "",
)
