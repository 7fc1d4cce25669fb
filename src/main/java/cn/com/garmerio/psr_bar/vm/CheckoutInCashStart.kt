/*
 * Sets isLoading on the Orbit checkout state to true when a cash checkout begins, without emitting
 * anything to the collector.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CheckoutInCashStart(private val intent: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>) {
        intent.reduce {
            state.copy(isLoading = true)
        }
    }
}
