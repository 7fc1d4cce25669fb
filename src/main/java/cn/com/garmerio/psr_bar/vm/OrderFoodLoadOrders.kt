/*
 * Fetches the current table's orders, setting isLoading before the first value and clearing it
 * with a ShowError on flow failure, with each result going to OrderFoodLoadOrdersCollector.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.OrderRepo

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.loadOrdersIntent() {
    OrderRepo.getOrdersByTableId(state.table.id!!).onStart {
        reduce { state.copy(isLoading = true) }
    }.catch {
        reduce { state.copy(isLoading = false) }
        postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
    }.collect(OrderFoodLoadOrdersCollector(this))
}
