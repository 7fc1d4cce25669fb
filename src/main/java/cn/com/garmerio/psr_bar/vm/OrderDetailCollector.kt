/*
 * Applies each order-detail result to state. On success it stores the order and then loads voucher
 * redemptions for the same id; on failure it clears isOrderDetailLoading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.network.repo.VoucherRepo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

internal class OrderDetailCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>,
    private val orderId: Int
) : FlowCollector<Result<Order.WithBillAndDetails>> {

    override suspend fun emit(value: Result<Order.WithBillAndDetails>) {
        value.onSuccess { data ->
            syntax.reduce {
                state.copy(isOrderDetailLoading = false, orderDetail = data)
            }

            // This nested collect suspends emit until the redemptions flow ends; its errors are
            // dropped, so orderRedemptions keeps its previous value.
            VoucherRepo.listRedemptions(orderId)
                .catch { }
                .collect { result ->
                    result.onSuccess { redemptions ->
                        syntax.reduce { state.copy(orderRedemptions = redemptions.list) }
                    }
                }
        }.onFailure { error ->
            syntax.reduce { state.copy(isOrderDetailLoading = false) }
            syntax.postSideEffect(OrderContract.SideEffect.ShowError(error))
        }
    }
}
