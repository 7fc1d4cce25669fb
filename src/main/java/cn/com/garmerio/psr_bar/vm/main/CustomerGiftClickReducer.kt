/*
 * Records the tapped gift and closes the menu.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Reducer for customer gift click intent.
 * Sets the selected customer gift in state and hides the menu.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceCustomerGiftClick(
    intent: CustomerGiftContract.Intent
) = reduce {
    // One copy sets both fields, so observers never see the new selection while the menu is still
    // open.
    state.copy(
        selectedCustomerGift = (intent as CustomerGiftContract.Intent.OnCustomerGiftClick).gift,
        showMenu = false
    )
}
