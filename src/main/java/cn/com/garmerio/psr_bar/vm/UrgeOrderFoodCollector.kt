/*
 * Collects each urge-to-kitchen Result. Either outcome clears urgingToKitchen, and a failed Result
 * also posts ShowError with its exception. Unlike the catch hook, a failure that arrives as a
 * Result value does not set urgingToKitchenError.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class UrgeOrderFoodCollector(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        if (value.isSuccess) {
            syntax.reduce { state.copy(urgingToKitchen = false) }
        }

        value.exceptionOrNull()?.let {
            syntax.reduce { state.copy(urgingToKitchen = false) }
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
    }
}
