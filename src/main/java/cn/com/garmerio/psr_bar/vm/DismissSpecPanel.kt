/*
 * Orbit reducer that hides the spec panel and sets specPanelPrefillSpec to null in the same update, so
 * no selection is kept after it closes.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissSpecPanel() = reduce {
    state.copy(
        isSpecPanelShown = false,
        specPanelPrefillSpec = null
    )
}
