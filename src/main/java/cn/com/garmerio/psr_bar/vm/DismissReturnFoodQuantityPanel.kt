/*
 * Orbit reducer that hides the return food quantity panel and leaves every other state field as it
 * was.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissReturnFoodQuantityPanel() = reduce {
    state.copy(isReturnFoodQuantityPanelShown = false)
}
