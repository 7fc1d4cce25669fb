/*
 * Describes the serializable request body for opening an order on a table. It carries ordered,
 * gifted and voucher foods as lists of the nested item type. Optional fields default to zero,
 * empty strings or an empty list.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

// 开单API请求体
@Serializable
data class MakeOrderRequest(
    val table_id: Int,
    val customer_id: Int = 0,
    val customer_count: Int = 0,
    val descriptions: List<Int>,
    val foods: List<OrderRequestFood>,
    val gift_foods: List<OrderRequestFood>,
    val plate_number: String = "",
    val voucher_code: String = "",
    val voucher_foods: List<OrderRequestFood> = emptyList()
) {
    /**
     * Each food item gives its id with a quantity or weight, both defaulting to zero. It also
     * holds a list of description ids and paired _zh and _ug spec and flavor strings.
     */
    @Serializable
    data class OrderRequestFood(
        val id: Int,
        val quantity: Int = 0,
        val weight: Float = 0f,
        val descriptions: List<Int>,
        val spec_name_zh: String = "",
        val spec_name_ug: String = "",
        val flavors_zh: String = "",
        val flavors_ug: String = ""    
    )
}
