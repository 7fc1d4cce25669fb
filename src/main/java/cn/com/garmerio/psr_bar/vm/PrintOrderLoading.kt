/*
 * Marks checkout state as loading when an order print flow starts. Its collector takes results of
 * orders with bill and details.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class PrintOrderLoading(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Order.WithBillAndDetails>>) {
        syntax.reduce {
            state.copy(isLoading = true)
        }
    }
}
