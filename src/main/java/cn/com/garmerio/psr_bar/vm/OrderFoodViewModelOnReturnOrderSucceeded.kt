/*
 * Sets the shared State to loading through an Orbit reduce; onReturnOrderFailed clears that flag
 * on failure.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// Runs when the return-order flow starts; the collector is the flow's receiver and isn't used
suspend fun Syntax<State, SideEffect>.onReturnOrderSucceeded(collector: FlowCollector<Result<Int>>) {
    reduce {
        state.copy(isLoading = true)
    }
}
