/*
 * Serves as a catch action for a Result<Int> flow. On an upstream exception it clears loading,
 * sets success and posts ShowError with that exception, and emits nothing to the collector.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class ReturnFoodErrorHandler(private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) :
    suspend (FlowCollector<Result<Int>>, Throwable) -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<Result<Int>>, e: Throwable) {
        syntax.reduce { state.copy(loading = false, success = true) }
        syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
    }

}
