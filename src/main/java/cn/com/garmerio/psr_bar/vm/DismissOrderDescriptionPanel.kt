/*
 * Orbit reducer that hides the order description panel and leaves every other state field as it
 * was.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissOrderDescriptionPanel() = reduce {
    state.copy(isOrderDescriptionPanelShown = false)
}
