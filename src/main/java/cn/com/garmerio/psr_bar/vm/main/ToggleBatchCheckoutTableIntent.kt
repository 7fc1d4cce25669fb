/*
 * Adds or removes a dining table in the batch-checkout selection and keeps the per-table amounts
 * in step. Removal drops the amount, and adding reuses the view model's cached total or, on a
 * miss, launches a load whose collector fills both cache and state.
 */
package cn.com.garmerio.psr_bar.vm.main

import androidx.lifecycle.viewModelScope

import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State

import kotlinx.coroutines.launch

import org.orbitmvi.orbit.syntax.Syntax

class ToggleBatchCheckoutTableIntent(private val table: Table, private val model: DineViewModel) {
    suspend operator fun invoke(syntax: Syntax<State, SideEffect>) {
        // Only tables whose status is DINING can be toggled; any other table leaves state
        // unchanged.
        if (table.status != TableStatus.DINING.value) return

        val tables = syntax.state.selectedBatchCheckoutTables.toMutableList()
        val index = tables.indexOfFirst { it.id == table.id }

        if (index == -1) {
            tables.add(table)
        } else {
            tables.removeAt(index)
        }

        syntax.reduce { state.copy(selectedBatchCheckoutTables = tables) }

        // A table without an id still changes the selection but gets no amount entry.
        val tableId = table.id ?: return
        if (index == -1) {
            model.batchCheckoutAmountCache[tableId]?.let {
                syntax.reduce {
                    state.copy(batchCheckoutAmounts = state.batchCheckoutAmounts + (tableId to it))
                }
            } ?: run {
                model.viewModelScope.launch {
                    LoadOrdersForTable(tableId, syntax, model)()
                }
            }
        } else {
            syntax.reduce { state.copy(batchCheckoutAmounts = state.batchCheckoutAmounts - tableId) }
        }
    }
}
