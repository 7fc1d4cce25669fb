/*
 * Serializable request holding a customer gift amount and its per-use limit.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Defaults let callers omit the order ID, password and remark.
 */
@Serializable
data class AddCustomerGiftRequest(
    val amount: Double,
    val per_use_limit: Double,
    val source_order_id: Long = 0,           // 来源订单ID，可不传
    val admin_password: String = "",         // 管理员密码，可不传
    val remark: String = ""                  // 备注，可不传
)
