/*
 * Opens the quantity panel for the additional order food at index, which throws if that index is
 * out of range.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onEditAdditionalOrderFood(
    index: Int
) {
    reduce {
        state.copy(
            pendingAdditionalFoodIndex = index,
            isFoodQuantityPanelShown = true,
            foodForQuantityPanel = state.additionalOrderFoods[index]
        )
    }
}
