/*
 * Puts the order screen into its submitting state by reducing isLoading to true in the Orbit
 * state; the view model's own isSubmitting field is left unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class MakeOrderStartSubmitting(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>) {
        syntax.reduce {
            state.copy(
                isLoading = true
            )
        }
    }
}
