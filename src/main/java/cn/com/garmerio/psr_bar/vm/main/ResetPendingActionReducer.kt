/*
 * Returns the admin password flow to idle in one state update.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Reducer for resetting the pending action to NONE.
 * Also hides the admin password dialog and clears the entered password.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceResetPendingAction() =
    reduce {
        // Clearing adminPasswordInput here means a reopened dialog starts empty instead of showing the
        // previous entry.
        state.copy(
            isAdminPasswordDialogShown = false,
            adminPasswordInput = "",
            pendingAction = CustomerGiftContract.State.PendingAction.NONE
        )
    }
