/*
 * Handles a thrown error while loading tables by clearing the loading flag in the Orbit state,
 * then posting a ShowError side effect with the exception.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Table
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadTablesErrorHandler(
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Result<List<Table>>>,
        e: Throwable,
    ) {
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(DineContract.SideEffect.ShowError(e))
    }
}
