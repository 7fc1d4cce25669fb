/*
 * Leaves batch opening mode and clears its selection; batch checkout state is not touched.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// 关闭批量模式
class ExitBatchMode {
    suspend fun invoke(syntax:  Syntax<DineContract.State, DineContract.SideEffect>) {
        syntax.reduce {
            state.copy(
                isBatchMode = false,
                selectedBatchTables = emptyList(),
            )
        }
    }
}
