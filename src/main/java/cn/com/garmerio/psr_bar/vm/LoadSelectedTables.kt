/*
 * Copies the batch tables held by DataHolder into the state's selected tables.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.DataHolder
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.loadSelectedTables() {
    val tables = DataHolder.batchTables
    reduce {
        state.copy(selectedTables = tables)
    }
}
