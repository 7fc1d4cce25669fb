/*
 * Receives each table-load Result: success stores the list on the view model, reapplies filters,
 * then publishes it with loading cleared; failure clears loading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Table
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadTablesCollector(
    private val model: DineViewModel,
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>,
) : FlowCollector<Result<List<Table>>> {
    override suspend fun emit(value: Result<List<Table>>) {
        value.onSuccess { tables ->
            model.allTables = tables
            // Called after allTables is assigned, so filtering uses the new list.
            model.applyFilters()
            syntax.reduce { state.copy(isLoading = false, allTables = tables) }
        }.onFailure { e ->
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(DineContract.SideEffect.ShowError(e))
        }
    }
}
