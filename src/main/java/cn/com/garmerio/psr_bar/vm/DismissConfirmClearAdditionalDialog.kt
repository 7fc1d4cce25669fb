/*
 * Closes the clear-additional confirmation dialog by setting its flag in state to false.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissConfirmClearAdditionalDialog() {
    reduce { state.copy(isConfirmClearAdditionalDialogShown = false) }
}
