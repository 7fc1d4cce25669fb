/*
 * Empties the whole order in one state update. Every food, in the flat list and in each category,
 * gets quantity 0 and weight 0. The ordered, gift and spec lists and the notes are cleared, the
 * totals are set to 0 and the clear-order dialog is closed.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 清除所有点单数据
 *
 */
suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.clearOrder() {
    val newFoodList = state.foods.toMutableList()
    newFoodList.forEachIndexed { index, food ->
        newFoodList[index] = food.copy(
            quantity = 0,
            weight = 0f
        )
    }

    // Each category gets a new food list holding zeroed copies, so items are rebuilt through copy
    // rather than edited in place.
    val newCategoryList = state.categories.toMutableList()
    newCategoryList.forEachIndexed { index_0, category ->
        val categoryFoods = category.foods.toMutableList()
        categoryFoods.forEachIndexed { index_1, f ->
            categoryFoods[index_1] = f.copy(
                quantity = 0,
                weight = 0f
            )
        }
        newCategoryList[index_0] = category.copy(foods = categoryFoods)
    }

    reduce {
        state.copy(
            foods = newFoodList,
            categories = newCategoryList,
            orderFoods = listOf(),
            orderGiftFoods = listOf(),
            orderSpecFoods = listOf(),
            orderDescriptions = listOf(),
            orderPrice = 0f,
            orderFoodCount = 0,
            isClearDialogShown = false,
        )
    }
}
