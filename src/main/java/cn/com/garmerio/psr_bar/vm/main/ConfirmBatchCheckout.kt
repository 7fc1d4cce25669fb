/*
 * Shows the batch checkout confirm dialog through an Orbit state reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// 确认批量结账
class ConfirmBatchCheckout {
    suspend fun invoke(syntax:  Syntax<DineContract.State, DineContract.SideEffect>) {
        // With no tables chosen for checkout, the dialog stays hidden.
        if (syntax.state.selectedBatchCheckoutTables.isEmpty()) return

        syntax.reduce {
            state.copy(
                isBatchCheckoutConfirmShown = true,
            )
        }
    }
}
