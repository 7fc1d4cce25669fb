/*
 * Serializable group of a food's optional choices (flavors): the option items and how many of them
 * must and may be picked, where a non-positive max_pick means no limit.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class FoodOptions(
    val items: List<FoodOption> = emptyList(),
    val min_pick: Int = 0,
    val max_pick: Int = 0,
)
