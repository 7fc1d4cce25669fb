/*
 * Opens the quantity panel for the food at index in the shown foods list; an out-of-range index
 * throws and leaves state unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.showQuantityPanelAt(index: Int) {
    reduce {
        state.copy(
            pendingFoodIndex = index,
            isFoodQuantityPanelShown = true,
            foodForQuantityPanel = state.foods[index],
        )
    }
}
