/*
 * Orbit reducer that hides the transfer food quantity panel and sets transferPendingDetail to null in one
 * atomic state update, so the food picked for transfer is not kept after it closes.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissTransferFoodQuantityPanel() = reduce {
    state.copy(
        transferPendingDetail = null,
        isTransferFoodQuantityPanelShown = false
    )
}
