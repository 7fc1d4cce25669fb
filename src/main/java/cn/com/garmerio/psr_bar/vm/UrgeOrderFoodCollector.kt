/*
 * Collects each urge-to-kitchen Result. Either outcome ends loading and clears the dish being
 * urged, and a failed Result also posts ShowError with its exception.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class UrgeOrderFoodCollector(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        if (value.isSuccess) {
            syntax.reduce { state.copy(isLoading = false, urgingOrderDetail = null) }
        }

        value.exceptionOrNull()?.let {
            syntax.reduce { state.copy(isLoading = false, urgingOrderDetail = null) }
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
    }
}
