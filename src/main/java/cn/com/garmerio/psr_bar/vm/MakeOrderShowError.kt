/*
 * Handles a failed order submission by clearing the submitting flag in both the view model field
 * and the Orbit state, then posting a ShowError side effect that carries the throwable.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class MakeOrderShowError(
    private val model: OrderFoodViewModel,
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>, e: Throwable) {
        model.isSubmitting = false
        syntax.reduce {
            state.copy(
                isLoading = false
            )
        }
        syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
    }
}
