/*
 * Applies each order-list result to state. Success replaces the list, selects index 0 and asks the
 * view model to load that first order's detail; failure clears isLoading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadOrdersCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>,
    private val model: OrderViewModel
) : FlowCollector<Result<Order.ListResponse>> {
    override suspend fun emit(value: Result<Order.ListResponse>) {
        value.onSuccess { response ->
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    orders = response.orders,
                    activeOrderIndex = 0,
                    hasMore = response.orders.size >= 10,
                )
            }

            if (response.orders.isNotEmpty()) {
                model.loadOrderDetail(response.orders.first().id!!)
            }
        }.onFailure { error ->
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(OrderContract.SideEffect.ShowError(error))
        }
    }
}
