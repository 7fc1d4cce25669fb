/*
 * Applies each emitted table result to state, replacing the whole tables list on every success.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class ReservationLoadTablesCollector(private val syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) : FlowCollector<Result<List<cn.com.garmerio.psr_bar.data.Table>>> {
    override suspend fun emit(value: Result<List<cn.com.garmerio.psr_bar.data.Table>>) {
        // A failed Result is skipped, so the last loaded list stays in state.
        if (value.isSuccess) {
            val tables = value.getOrThrow()
            syntax.reduce { state.copy(tables = tables) }
        }
    }
}
