/*
 * Leaves batch checkout mode, dropping the chosen tables, their amounts and the confirm dialog in
 * one reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// 退出批量结账模式
class ExitBatchCheckoutMode {
    suspend fun invoke(syntax:  Syntax<DineContract.State, DineContract.SideEffect>) {
        syntax.reduce {
            // Batch opening mode is left untouched.
            state.copy(
                isBatchCheckoutMode = false,
                selectedBatchCheckoutTables = emptyList(),
                batchCheckoutAmounts = emptyMap(),
                isBatchCheckoutConfirmShown = false,
            )
        }
    }
}
