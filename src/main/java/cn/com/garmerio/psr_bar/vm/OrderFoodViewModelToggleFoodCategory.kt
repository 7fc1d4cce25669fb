/*
 * Switches to the category at index, replaces foods with that category's list and clears
 * searchKeyword; an out-of-range index throws.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.toggleFoodCategory(
    index: Int,
) {
    reduce {
        state.copy(
            activeCategoryIndex = index,
            foods = state.categories[index].foods,
            foodKeyword = "",
        )
    }
}
