/*
 * Serves as an onStart action for a Result<Int> flow, marking the Orbit state as loading before
 * any value is collected.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class ReturnFoodStartHandler(private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) :
    suspend (FlowCollector<Result<Int>>) -> Unit {
    override suspend fun invoke(p1: FlowCollector<Result<Int>>) {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
