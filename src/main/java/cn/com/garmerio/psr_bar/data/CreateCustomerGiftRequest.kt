/*
 * Serializable customer gift request in which phone, total_amount and per_use_limit have no
 * defaults, so callers must always supply them.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateCustomerGiftRequest(
    val phone: String,
    val customer_name: String = "",
    val total_amount: Double,
    val per_use_limit: Double,
    val source_order_id: Long = 0,
    val admin_password: String = "",
    val remark: String = ""
)
