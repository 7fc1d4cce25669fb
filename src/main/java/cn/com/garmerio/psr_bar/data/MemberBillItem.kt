/*
 * Serializable member bill entry whose snake_case property names are used as the serialized keys;
 * any absent field falls back to its default.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class MemberBillItem(
    val id: Int = 0,
    val order_no: String = "",
    val total_price: Double = 0.0,
    val pay_method: String = "",
    val paid_at: String = "",
)
