/*
 * Reports a cash checkout error to the view: isLoading is switched off before the throwable is
 * posted as ShowError, so the view never shows an error while still loading.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CheckoutInCashErrorReport(private val intent: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>, e: Throwable) {
        intent.reduce {
            state.copy(isLoading = false)
        }
        intent.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
    }
}
