/*
 * Closes the member password dialog and wipes the typed password, so reopening the dialog starts
 * empty.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun dismissMemberPasswordDialog(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce {
        state.copy(
            isMemberPasswordDialogShown = false,
            memberPasswordInput = ""
        )
    }
}
