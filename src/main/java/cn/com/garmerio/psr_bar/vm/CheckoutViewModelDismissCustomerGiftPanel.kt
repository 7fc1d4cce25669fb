/*
 * Hides the customer gift panel; every other checkout state field keeps its value.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun dismissCustomerGiftPanel(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce { state.copy(isCustomerGiftPanelShown = false) }
}
