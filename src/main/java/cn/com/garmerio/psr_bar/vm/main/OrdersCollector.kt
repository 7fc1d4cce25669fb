/*
 * Turns each emission of a table's order list into that table's unpaid total. The total is cached
 * on the view model and written into state through a new intent, while a failed result is posted
 * as an error side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.OrderStatus
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class OrdersCollector(
    private val model: DineViewModel,
    private val tableId: Int,
    private val syntax: Syntax<State, SideEffect>
) : FlowCollector<Result<List<Order.WithDetails>>> {
    override suspend fun emit(value: Result<List<Order.WithDetails>>) {
        if (value.isSuccess) {
            // Only unpaid orders count, and a missing total_price counts as zero. For example,
            // unpaid orders of 12.5 and null plus a paid 8.0 give 12.5.
            val my = value.getOrThrow()
                .filter { it.order.status == OrderStatus.UNPAID.value }
                .sumOf { it.order.total_price ?: 0.0 }
            model.batchCheckoutAmountCache[tableId] = my
            model.intent {
                BatchCheckoutAmountAdder(tableId, my)(this)
            }
        }
        value.onFailure {
            syntax.postSideEffect(SideEffect.ShowError(it))
        }
    }
}
