/*
 * Sets showClearOrderConfirmDialog to true to request the clear-order confirmation; nothing here
 * resets it.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

class ShowClearDialogAction() {
    suspend operator fun invoke(syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        syntax.reduce {
            state.copy(
                showClearOrderConfirmDialog = true
            )
        }
    }
}
