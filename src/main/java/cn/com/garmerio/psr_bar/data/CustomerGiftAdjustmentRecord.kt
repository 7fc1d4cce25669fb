/*
 * Describes one change to a customer gift's amount, with before and after values, operator and
 * remark.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when any field is absent.
 */
@Serializable
data class CustomerGiftAdjustmentRecord(
    val id: Long = 0,
    val customer_gift_id: Long = 0,
    val adjustment_amount: Double = 0.0,
    val amount_before: Double = 0.0,
    val amount_after: Double = 0.0,
    val adjustment_type: Int = 0,
    val operator_id: Long = 0,
    val operator_name: String = "",
    val remark: String = "",
    val created_at: String = ""
)
