/*
 * Holds one voucher redemption record; every field has a default, so keys missing from decoded
 * input become zero, empty text or status 1.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * With no renaming annotations, the snake_case property names are the serialized key names
 * unchanged.
 */
@Serializable
data class VoucherRedemptionItem(
    val id: Long = 0,
    val voucher_code: String = "",
    val verify_id: String = "",
    val sku_title: String = "",
    val voucher_type: Int = 0,
    val face_value: Float = 0f,
    val pay_amount: Float = 0f,
    val deduct_amount: Float = 0f,
    val order_id: Long = 0,
    val order_no: String = "",
    val status: Int = 1
)
