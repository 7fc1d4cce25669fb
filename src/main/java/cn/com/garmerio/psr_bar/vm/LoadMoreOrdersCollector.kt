/*
 * Turns each Result of a next-page order request into Orbit state. A success appends the page's
 * orders and records the page number. A failure clears the loading flag and shows the error.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax
import cn.com.garmerio.psr_bar.data.Order

class LoadMoreOrdersCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>,
    private val nextPage: Int
) : FlowCollector<Result<Order.ListResponse>> {

    override suspend fun emit(value: Result<Order.ListResponse>) {
        when {
            value.isSuccess -> {
                val resp = value.getOrThrow()
                syntax.reduce {
                    // With 3 orders held and 10 returned, the list grows to 13, page becomes
                    // nextPage and hasMore is true; 7 returned would make it false.
                    state.copy(
                        isLoading = false,
                        orders = state.orders + resp.orders,
                        page = nextPage,
                        // a full page suggests more orders may follow
                        hasMore = resp.orders.size >= 10
                    )
                }
            }
        }
        value.exceptionOrNull()?.let {
            syntax.reduce {
                state.copy(
                    isLoading = false
                )
            }
            syntax.postSideEffect(OrderContract.SideEffect.ShowError(it))
        }
    }
}
