/*
 * Orbit reducer that hides the voucher panel and empties voucherManualCounts in the same state
 * update, so no count is kept after it closes.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissVoucherPanel() = reduce {
    state.copy(isVoucherPanelShown = false, voucherManualCounts = emptyMap())
}
