/*
 * Serializable redemption request; only code is required, the rest default when omitted.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class VoucherRedeemRequest(
    val code: String,
    val order_id: Int = 0,
    val order_no: String = "",
    val deduct_order: Boolean = false,
)
