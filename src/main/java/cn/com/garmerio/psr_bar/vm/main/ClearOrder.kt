/*
 * Resets the current order by setting quantity and weight to zero on every food, both in the
 * flat foods list and in each category's own food list. It then empties the order, gift and
 * description lists and zeroes the order count and total, all in a single reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.clearOrder() {
    val foods = state.foods.toMutableList()
    var i = 0
    while (i < foods.size) {
        foods[i] = foods[i].copy(quantity = 0, weight = 0f)
        i++
    }
    // Each category carries its own food list, which the update above does not touch, so that list
    // is rebuilt here as well.
    val categories = state.categories.toMutableList()
    i = 0
    while (i < categories.size) {
        val category = categories[i]
        val categoryFoods = category.foods.toMutableList()
        var j = 0
        while (j < categoryFoods.size) {
            categoryFoods[j] = categoryFoods[j].copy(quantity = 0, weight = 0f)
            j++
        }
        categories[i] = category.copy(foods = categoryFoods)
        i++
    }
    reduce {
        state.copy(
            foods = foods,
            categories = categories,
            orderFoods = listOf(),
            orderPrice = 0f,
            orderFoodCount = 0,
            orderGiftFoods = listOf(),
            orderDescriptions = listOf()
        )
    }
}
