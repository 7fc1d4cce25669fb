/*
 * Hides the ChangTable confirmation dialog by setting its state flag to false.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissChangTableConfirmDialog() {
    reduce { state.copy(isChangTableConfirmDialogShown = false) }
}
