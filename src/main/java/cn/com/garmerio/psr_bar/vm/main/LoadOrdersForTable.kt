/*
 * Streams a table's orders from OrderRepo into an OrdersCollector. Exceptions thrown by the flow
 * become error side effects, while failed Result values are reported by the collector itself.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State

import kotlinx.coroutines.flow.catch

import org.orbitmvi.orbit.syntax.Syntax

class LoadOrdersForTable(
    private val tableId: Int,
    private val syntax: Syntax<State, SideEffect>,
    private val model: DineViewModel
) {
    suspend operator fun invoke() {
        OrderRepo.getOrdersByTableId(tableId)
            .catch { syntax.postSideEffect(SideEffect.ShowError(it)) }
            .collect(OrdersCollector(model, tableId, syntax))
    }
}
