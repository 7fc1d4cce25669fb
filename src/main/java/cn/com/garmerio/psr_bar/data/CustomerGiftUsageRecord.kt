/*
 * Holds one serializable record of a customer gift balance being used on an order, with amounts
 * before, used, after and paid in cash.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization can decode input that omits fields, filling
 * in zero or an empty string.
 */
@Serializable
data class CustomerGiftUsageRecord(
    val id: Long = 0,
    val customer_gift_id: Long = 0,
    val order_id: Long = 0,
    val order_no: String = "",
    val used_amount: Double = 0.0,
    val remaining_before: Double = 0.0,
    val remaining_after: Double = 0.0,
    val cash_paid: Double = 0.0,
    val total_order_amount: Double = 0.0,
    val created_at: String = ""
)
