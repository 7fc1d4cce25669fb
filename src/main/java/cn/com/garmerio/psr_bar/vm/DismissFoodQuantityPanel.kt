/*
 * Orbit reducer that hides the food quantity panel and leaves every other state field as it was.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissFoodQuantityPanel() = reduce {
    state.copy(isFoodQuantityPanelShown = false)
}
