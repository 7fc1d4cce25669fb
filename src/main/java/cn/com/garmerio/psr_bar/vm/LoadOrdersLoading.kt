/*
 * Sets isLoading to true and leaves every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderContract.State, OrderContract.SideEffect>.loadOrdersLoading() {
    reduce { state.copy(isLoading = true) }
}
