/*
 * Sets isOrderDetailLoading to true in the Orbit state when an order-detail load begins, before
 * any Result arrives; the detail error handler clears it again.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax
import cn.com.garmerio.psr_bar.data.Order

class LoadOrderDetailStartCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>,
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Order.WithBillAndDetails>>) {
        syntax.reduce {
            state.copy(
                isOrderDetailLoading = true,
            )
        }
    }
}
