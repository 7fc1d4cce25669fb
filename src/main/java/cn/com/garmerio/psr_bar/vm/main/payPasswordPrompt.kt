/*
 * Opens the pay password prompt and empties both password fields, so each prompt starts without
 * leftover input.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.payPasswordPrompt() {
    reduce {
        state.copy(
            isPayPasswordDialogShown = true,
            payPasswordInput = "",
            payPasswordConfirm = ""
        )
    }
}
