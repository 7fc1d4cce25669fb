/*
 * Resets the admin password flow by clearing the error and typed text and setting pendingAction to
 * NONE, leaving the dialog flag untouched.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.resetAdminPasswordFlow() {
    reduce { 
        state.copy(
            adminPasswordError = false,
            adminPasswordInput = "",
            pendingAction = MemberContract.State.PendingAction.NONE
        )
    }
}
