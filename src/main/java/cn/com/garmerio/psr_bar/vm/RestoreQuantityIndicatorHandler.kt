/*
 * Copies quantity, weight and descriptions from each ordered food onto the dishes with the same
 * id, in every category list and in the visible food list. It then writes both lists back to state
 * in a single reduce. Dishes that match no ordered food keep their values.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State

import org.orbitmvi.orbit.syntax.Syntax

internal class RestoreQuantityIndicatorHandler {
    suspend operator fun invoke(
        syntax: Syntax<State, SideEffect>
    ) {
        val tempCategories = syntax.state.categories.toMutableList()
        val tempFoods = syntax.state.foods.toMutableList()
        syntax.state.orderFoods.forEach { of ->
            tempCategories.forEachIndexed { index, c ->
                val category = c.copy()
                val tf = category.foods.toMutableList()
                tf.forEachIndexed { fi, f ->
                    if (f.id == of.id) {
                        val food = f.copy()
                        food.quantity = of.quantity
                        food.weight = of.weight
                        food.descriptions = of.descriptions
                        tf[fi] = food
                    }
                }
                category.foods = tf
                tempCategories[index] = category
            }

            // tempFoods starts as a copy of state.foods. Each pass only overwrites matched
            // indices, so three foods and two orders still give three entries.
            syntax.state.foods.forEachIndexed { index, f ->
                if (f.id == of.id) {
                    // Replaces the entry with a copy so the food object held in state is not
                    // changed.
                    tempFoods[index] = f.copy(
                        quantity = of.quantity,
                        weight = of.weight,
                        descriptions = of.descriptions
                    )
                }
            }
        }
        syntax.reduce {
            state.copy(
                categories = tempCategories,
                foods = tempFoods
            )
        }
    }
}
