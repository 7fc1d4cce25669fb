/*
 * Clears the selection, then asks the UI to show the quantity panel for the food.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Food

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.showQuantityPanel(food: Food) {
    reduce {
        state.copy(pendingFoodIndex = -1)
    }
    // Posted after the reduce, so the selection is already cleared.
    postSideEffect(FastFoodContract.SideEffect.ShowQuantityPanel(food))
}
