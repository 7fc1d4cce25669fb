/*
 * Starts a batch checkout by setting isLoading in the Orbit state; the checkout collector or error
 * handler later clears it.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class BatchCheckoutStartHandler(
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>,
) {
    suspend operator fun invoke(prev: FlowCollector<Result<List<Int>>>) {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
