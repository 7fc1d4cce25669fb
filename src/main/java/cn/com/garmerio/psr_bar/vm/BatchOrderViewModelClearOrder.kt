/*
 * Resets the batch order: each food in the flat list and in every category gets quantity 0 and
 * weight 0, then one reduce publishes both lists and empties the ordered foods and the spec
 * foods, with total price 0.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 清空订单
     */
    internal suspend fun Syntax<State, SideEffect>.clearOrder() {
        // 清空商品的数量
        var newFoods = state.foods.toMutableList()
        newFoods.indices.forEach {
            val food = newFoods[it]
            newFoods[it] = food.copy(
                quantity = 0,
                weight = 0f
            )
        }

        // Category foods are zeroed apart from the flat list, so both copies of a food read 0;
        // each category is then copied with its new food list.
        val newCategories = state.categories.toMutableList()
        newCategories.indices.forEach { outerIndex ->
            val category = newCategories[outerIndex]
            val newCategoryFoods = category.foods.toMutableList()
            newCategoryFoods.indices.forEach { innerIndex ->
                val categoryFood = newCategoryFoods[innerIndex]
                newCategoryFoods[innerIndex] = categoryFood.copy(
                    quantity = 0,
                    weight = 0f
                )
            }
            newCategories[outerIndex] = category.copy(
                foods = newCategoryFoods
            )
        }

        reduce {
            state.copy(
                categories = newCategories,
                foods = newFoods,
                orderFoods = listOf(),
                orderPrice = 0f,
                orderFoodCount = 0,
                orderSpecFoods = listOf(),
            )
        }
    }
