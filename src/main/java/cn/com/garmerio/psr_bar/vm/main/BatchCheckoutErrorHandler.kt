/*
 * Handles a thrown batch-checkout error by clearing both isLoading and isBatchCheckingOut in the Orbit
 * state, then posting a ShowError side effect with the exception.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class BatchCheckoutErrorHandler(
    private val syntax: Syntax<DineContract.State, DineContract.SideEffect>,
) {
    suspend operator fun invoke(
        prev: FlowCollector<Result<List<Int>>>,
        e: Throwable,
    ) {
        syntax.reduce { state.copy(isLoading = false, isBatchCheckingOut = false) }
        syntax.postSideEffect(DineContract.SideEffect.ShowError(e))
    }
}
