/*
 * Serializable return payload needing only food_id; ids default to null, quantity and weight to
 * zero.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class ReturnOrderRequest (
    val order_detail_id: Int? = null,
    val table_id: Int? = null,
    val food_id: Int,
    var quantity: Int = 0,
    var weight: Float = 0f,
)
