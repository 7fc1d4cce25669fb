/*
 * Turns on batch opening mode with an empty selection.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// 开启批量模式
class EnterBatchMode {
    suspend fun invoke(syntax:  Syntax<DineContract.State, DineContract.SideEffect>) {
        syntax.reduce {
            // Batch checkout mode, its selection and its amounts are reset as well, so entering
            // this mode turns checkout mode off.
            state.copy(
                isBatchMode = true,
                selectedBatchTables = emptyList(),
                isBatchCheckoutMode = false,
                selectedBatchCheckoutTables = emptyList(),
                batchCheckoutAmounts = emptyMap(),
            )
        }
    }
}
