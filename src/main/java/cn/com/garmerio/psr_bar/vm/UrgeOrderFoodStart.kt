/*
 * Start hook for the urge-to-kitchen flow: it sets isLoading before any result is collected.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class UrgeOrderFoodStart(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>) {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
