/*
 * Serializable spec of a food (a size or portion) with its name in two languages and the price
 * that replaces the food's own price when the spec is chosen.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class FoodSpec(
    val name_zh: String,
    val name_ug: String,
    val price: Float = 0f,
)
