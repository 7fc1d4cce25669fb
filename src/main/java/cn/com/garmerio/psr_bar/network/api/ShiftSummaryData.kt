/*
 * Holds one shift's order totals, income by payment channel and uncollected totals, decoded
 * through kotlinx.serialization.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so keys missing from the input decode as zero.
 */
@Serializable
data class ShiftSummaryData(
    val order_count: Long = 0,
    val order_amount: Double = 0.0,
    val in_cash: Double = 0.0,
    val in_wechat: Double = 0.0,
    val in_alipay: Double = 0.0,
    val in_member_balance: Double = 0.0,
    val in_customer_gift: Double = 0.0,
    val in_recharge: Double = 0.0,
    val uncollected_count: Long = 0,
    val uncollected_amount: Double = 0.0
)
