/*
 * Carries the result of paying an order from a member's balance: order, bill and member details,
 * amount paid, and balance and points after.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts JSON that omits any key, leaving zero or an empty
 * string.
 */
@Serializable
data class MemberBalanceCheckoutReply(
    val order_id: Int = 0,
    val bill_id: Int = 0,
    val member_id: Int = 0,
    val member_no: String = "",
    val member_name: String = "",
    val member_phone: String = "",
    val paid_amount: Double = 0.0,
    val balance_before: Double = 0.0,
    val balance_after: Double = 0.0,
    val earned_points: Int = 0,
    val points_after: Int = 0
)
