/*
 * Clears isLoading first, then posts the error as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderContract.State, OrderContract.SideEffect>.loadOrdersError(error: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(OrderContract.SideEffect.ShowError(error))
}
