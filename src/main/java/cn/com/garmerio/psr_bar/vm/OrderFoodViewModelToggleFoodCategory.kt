/*
 * Switches to the category at index, replaces foods with that category's list and clears
 * searchKeyword; an out-of-range index throws.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.toggleFoodCategory(
    index: Int,
) {
    reduce {
        state.copy(
            categorySelectedIndex = index,
            foods = state.categories[index].foods,
            searchKeyword = "",
        )
    }
}
