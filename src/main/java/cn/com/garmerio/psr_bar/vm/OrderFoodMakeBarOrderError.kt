/*
 * Handles a failed bar order by clearing isSubmitting and isLoading, then posting the error as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun OrderFoodViewModel.onMakeBarOrderError(
    syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
    e: Throwable,
) {
    isSubmitting = false
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
}
