/*
 * Switches the current category and shows that category's foods.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.toggleFoodCategory(
    index: Int
) {
    reduce {
        state.copy(
            activeCategoryIndex = index, foods = state.categories[index].foods
        )
    }
}
