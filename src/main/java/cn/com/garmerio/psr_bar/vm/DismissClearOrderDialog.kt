/*
 * Hides the clear-order confirmation dialog by setting its state flag to false.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissClearOrderDialog() {
    reduce { state.copy(isClearDialogShown = false) }
}
