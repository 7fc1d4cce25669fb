/*
 * When a cash checkout fails, this clears isLoading first and then posts the throwable to the view
 * as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CheckoutInCashError(private val intent: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>, e: Throwable) {
        intent.reduce {
            state.copy(isLoading = false)
        }
        intent.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
    }
}
