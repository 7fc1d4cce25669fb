/*
 * Turns an exception thrown upstream of a flow of order-detail list results into a ShowError side
 * effect posted through the given Orbit syntax, so it does not propagate to the collector.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class DineViewModelToggleBatchCheckoutCatch(private val syntax: Syntax<State, SideEffect>) {
    suspend operator fun invoke(
        collector: FlowCollector<Result<List<Order.WithDetails?>>>,
        e: Throwable
    ) {
        syntax.postSideEffect(SideEffect.ShowError(e))
    }
}
