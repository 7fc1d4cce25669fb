/*
 * Serializable record with an optional id, two optional names and an active flag, plus wrapper
 * classes that each hold a list of records.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class Description(
    var id: Int? = null,
    var name_zh: String? = null,
    var name_ug: String? = null,
    var is_active: Boolean = false
) {
    @Serializable
    data class OrderDescriptionList(var merchant_order_descriptions: List<Description>)

    @Serializable
    data class FoodDescriptionList(var merchant_food_descriptions: List<Description>)
}
