/*
 * Toggles an empty table in or out of the batch table selection, matching by id, so toggling the
 * same table twice restores the original list.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State

import org.orbitmvi.orbit.syntax.Syntax

class ToggleBatchTableIntent(private val table: Table) {
    suspend operator fun invoke(syntax: Syntax<State, SideEffect>) {
        // Tables whose status is not EMPTY are ignored.
        if (table.status != TableStatus.EMPTY.value) return
        val tables = syntax.state.selectedBatchTables.toMutableList()
        val index = tables.indexOfFirst { it.id == table.id }
        if (index == -1) tables.add(table) else tables.removeAt(index)

        syntax.reduce { state.copy(selectedBatchTables = tables) }
    }
}
