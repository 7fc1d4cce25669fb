/*
 * Sets isLoading in state when bar order submission starts.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.makeBarOrderLoading() {
    reduce { state.copy(isLoading = true) }
}
