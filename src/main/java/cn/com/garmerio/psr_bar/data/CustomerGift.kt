/*
 * Holds one customer gift balance record (amounts, status, remark and timestamp strings) for
 * kotlinx serialization.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding works with absent keys; snake_case property names are
 * used as-is as the serialized keys.
 */
@Serializable
data class CustomerGift(
    val id: Long = 0L,
    val phone: String = "",
    val customer_name: String = "",
    val total_amount: Double = 0.0,
    val remaining_amount: Double = 0.0,
    val per_use_limit: Double = 0.0,
    val status: Int = 1,
    val remark: String = "",
    val created_at: String = "",
    val updated_at: String = "",
    val last_used_at: String = "",
)
