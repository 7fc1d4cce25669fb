/*
 * Loads one order with its bill and details, setting isOrderDetailLoading when collection starts and
 * passing each result to OrderDetailCollector; a thrown flow error clears the flag and posts
 * ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderContract.State, OrderContract.SideEffect>.orderDetailIntent(orderId: Int) {
    // Captured because the onStart and catch lambdas have their own receiver.
    val syntax = this
    OrderRepo.getOrderWithBillAndDetails(orderId)
        .onStart { syntax.reduce { state.copy(isOrderDetailLoading = true) } }
        .catch { error ->
            syntax.reduce { state.copy(isOrderDetailLoading = false) }
            syntax.postSideEffect(OrderContract.SideEffect.ShowError(error))
        }
        .collect(OrderDetailCollector(syntax, orderId))
}
