/*
 * Serializable request body for one order placed across several tables, holding ordered foods and
 * gift foods as nested food entries.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Table ids, descriptions, foods and gift foods have no defaults and must always be given; the
 * other fields default to zero or an empty string.
 */
@Serializable
data class MakeBatchOrderRequest(
    val table_ids: List<Int>,
    val customer_id: Int = 0,
    val customer_count: Int = 0,
    val descriptions: List<Int>,
    val foods: List<OrderRequestFood>,
    val gift_foods: List<OrderRequestFood>,
    val plate_number: String = ""
) {
    /**
     * Only spec_price is nullable, so a missing spec price stays distinct from zero.
     */
    @Serializable
    data class OrderRequestFood(
        val id: Int,
        val quantity: Int = 0,
        val weight: Float = 0f,
        val descriptions: List<Int>,
        val spec_name_zh: String = "",
        val spec_name_ug: String = "",
        val spec_price: Float? = null,
        val flavors_zh: String = "",
        val flavors_ug: String = ""
    )
}
