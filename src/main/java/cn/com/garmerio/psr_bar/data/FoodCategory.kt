/*
 * Serializable food category with names in two languages; foods defaults to an empty list.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class FoodCategory (
    var id: Int,
    var name_zh: String,
    var name_ug: String,
    var foods: List<Food> = emptyList()
)
