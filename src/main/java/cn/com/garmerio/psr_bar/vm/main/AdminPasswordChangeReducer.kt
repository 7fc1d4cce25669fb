/*
 * Keeps the typed admin password in state as the user edits it.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceAdminPasswordChange(
    intent: CustomerGiftContract.Intent
) = reduce {
    // The cast fails for any other intent.
    state.copy(adminPasswordInput = (intent as CustomerGiftContract.Intent.OnAdminPasswordChange).value)
}
