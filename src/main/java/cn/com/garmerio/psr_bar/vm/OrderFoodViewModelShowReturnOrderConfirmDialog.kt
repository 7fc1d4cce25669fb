/*
 * Raises the flag that shows the return-order confirmation dialog and leaves all other state
 * fields unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.showReturnOrderConfirmDialog() {
    reduce {
        state.copy(
            isReturnOrderConfirmDialogShown = true,
        )
    }
}
