/*
 * Catch hook for the urge-to-kitchen flow, run on an upstream exception. It ends loading and
 * clears the dish being urged first and then posts ShowError with the cause.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// urge to kitchen
internal class UrgeOrderFoodCatch(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>, cause: Throwable) {
        syntax.reduce {
            state.copy(
                isLoading = false,
                urgingOrderDetail = null,
            )
        }
        syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(cause))
    }
}
