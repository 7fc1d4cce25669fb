/*
 * Ends a failed order-detail load by clearing isOrderDetailLoading, which undoes the flag the
 * start handler sets. It then posts ShowError with the throwable so the view can report it.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax
import cn.com.garmerio.psr_bar.data.Order

class LoadOrderDetailErrorCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>,
) {
    suspend operator fun invoke(
        collector: FlowCollector<Result<Order.WithBillAndDetails>>,
        e: Throwable
    ) {
        syntax.reduce {
            state.copy(
                isOrderDetailLoading = false,
            )
        }
        syntax.postSideEffect(OrderContract.SideEffect.ShowError(e))
    }
}
