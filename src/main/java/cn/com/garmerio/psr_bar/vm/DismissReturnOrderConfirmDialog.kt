/*
 * Orbit reducer that hides the return order confirm dialog and leaves every other state field as
 * it was.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissReturnOrderConfirmDialog() = reduce {
    state.copy(isReturnOrderConfirmDialogShown = false)
}
