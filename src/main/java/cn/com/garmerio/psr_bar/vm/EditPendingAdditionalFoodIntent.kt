/*
 * Replaces the pending additional food at a position and swaps the new version, matched by id,
 * into the full food list and each category's food list. Only the two lists go through a single
 * reduction.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

internal class EditPendingAdditionalFoodIntent(
    private val index: Int,
    private val food: Food,
) {

    suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.run() {
        val foods: MutableList<Food> = state.foods.toMutableList()
        val orderFoods: MutableList<Food> = state.additionalOrderFoods.toMutableList()
        // An index outside the pending list throws IndexOutOfBoundsException before any state
        // changes.
        orderFoods[index] = food

        foods.indices.forEach { idx ->
            with(foods) {
                // Every entry with the same id is replaced, not just the first.
                if (this[idx].id == food.id) {
                    this[idx] = food
                }
            }
        }

        // Categories are updated in place; only their food lists are replaced.
        state.categories.forEach { category ->
            category.foods = buildList {
                for (curFood in category.foods) {
                    if (curFood.id == food.id) {
                        add(food)
                    } else {
                        add(curFood)
                    }
                }
            }
        }

        reduce {
            state.copy(foods = foods, additionalOrderFoods = orderFoods)
        }
    }
}
