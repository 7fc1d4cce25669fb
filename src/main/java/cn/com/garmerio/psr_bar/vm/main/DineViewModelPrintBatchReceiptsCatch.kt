/*
 * Reports an exception thrown upstream of a single-order flow by posting it as a ShowError side
 * effect through the given Orbit syntax.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class DineViewModelPrintBatchReceiptsCatch(private val syntax: Syntax<State, SideEffect>) {
    suspend operator fun invoke(
        collector: FlowCollector<Result<Order.WithBillAndDetails>>,
        e: Throwable
    ) {
        // Posting from inside the flow's catch lets the flow complete normally, so the batch
        // caller moves on to its next order.
        syntax.postSideEffect(SideEffect.ShowError(e))
    }
}
