/*
 * Catch hook for the urge-to-kitchen flow, run on an upstream exception. It sets
 * urgingToKitchenError first and then posts ShowError with the cause, so the flag is already in
 * state when the error appears.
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
                urgingToKitchenError = true,
            )
        }
        syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(cause))
    }
}
