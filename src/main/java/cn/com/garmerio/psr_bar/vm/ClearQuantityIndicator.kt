/*
 * Zeroes the quantity and weight on foods, both inside categories and in the flat food list, in
 * one state update. Unlike clearing the order, it keeps the ordered foods list and passes it on as
 * element copies.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.clearQuantityIndicator() {
    val newCategories = state.categories.toMutableList()
    val newFoods = state.foods.map { it.copy() }.toMutableList()
    val newOrderFoods = state.orderFoods.map { it.copy() }
    newCategories.forEach { category ->
        val newCategoryFoods = category.foods.toMutableList().map { it.copy() }
        newCategoryFoods.forEach { food ->
            food.quantity = 0
            food.weight = 0f
        }
        category.foods = newCategoryFoods
    }
    // Only foods with a nonzero quantity or weight are replaced, and those also lose their
    // selected options. The other foods keep their copied values.
    newFoods.forEachIndexed { index, food ->
        if (food.quantity > 0 || food.weight > 0f) {
            newFoods[index] = food.copy(
                quantity = 0,
                weight = 0f,
                options = null,
            )
        }
    }
    reduce {
        state.copy(
            categories = newCategories,
            foods = newFoods,
            orderFoods = newOrderFoods,
        )
    }
}
