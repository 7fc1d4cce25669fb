/*
 * Opens the customer gift panel, prefilling its phone field from the current customer gift phone.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.showCustomerGiftPanel() {
    reduce {
        state.copy(
            isCustomerGiftPanelShown = true
        )
    }
}
