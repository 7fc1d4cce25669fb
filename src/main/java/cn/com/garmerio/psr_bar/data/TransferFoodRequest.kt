/*
 * Describes moving one order detail's food, by quantity or weight, to another order or table.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Property names, snake_case included, serve directly as serialized keys.
 */
@Serializable
data class TransferFoodRequest(
    val from_order_id: Int,
    val detail_id: Int,
    val food_id: Int,
    var quantity: Int = 0,
    var weight: Float = 0f,
    val to_order_id: Int? = null,
    val to_table_id: Int? = null,
    val notify_kitchen: Boolean = false
)
