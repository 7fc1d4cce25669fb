/*
 * Handles a failed load of more orders. It clears the loading-more flag in the Orbit state, then
 * posts a ShowError side effect that carries the throwable.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax
import cn.com.garmerio.psr_bar.data.Order

class LoadMoreOrdersErrorCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Order.ListResponse>>, e: Throwable) {
        syntax.reduce {
            state.copy(
                isLoading = false
            )
        }
        syntax.postSideEffect(OrderContract.SideEffect.ShowError(e))
    }
}
