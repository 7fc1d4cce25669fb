/*
 * Clears the loading flag, then passes the throwable to the UI as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// Runs when the return-order flow fails; the collector is the flow's receiver and isn't used
suspend fun Syntax<State, SideEffect>.onReturnOrderFailed(collector: FlowCollector<Result<Int>>, ex: Throwable) {
    reduce {
        state.copy(isLoading = false)
    }
    postSideEffect(SideEffect.ShowError(ex))
}
