/*
 * Closes the pay password prompt and empties both password fields, so no typed password stays in
 * state afterwards.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.clearPayPasswordPrompt() {
    reduce {
        state.copy(
            isPayPasswordDialogShown = false,
            payPasswordInput = "",
            payPasswordConfirm = ""
        )
    }
}
