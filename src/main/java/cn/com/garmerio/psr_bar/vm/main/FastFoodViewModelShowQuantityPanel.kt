/*
 * Stores the index of the visible food being edited, then posts a side effect showing the quantity
 * panel for state.foods at that index.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.showQuantityPanel(index: Int) {
    reduce {
        state.copy(pendingFoodIndex = index)
    }
    postSideEffect(FastFoodContract.SideEffect.ShowQuantityPanel(state.foods[index]))
}
