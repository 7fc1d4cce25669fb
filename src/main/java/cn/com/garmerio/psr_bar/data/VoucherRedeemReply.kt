/*
 * Serializable voucher redemption reply; every property has a default, so decoding tolerates input
 * that omits any key.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class VoucherRedeemReply(
    val record_id: Long = 0,
    val verify_id: String = "",
    val voucher_code: String = "",
    val sku_title: String = "",
    val face_value: Float = 0f,
    val pay_amount: Float = 0f,
    val deduct_amount: Float = 0f,
)
