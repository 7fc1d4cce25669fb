/*
 * Copies the value of an OnPayPasswordConfirmChange intent into payPasswordConfirm, leaving
 * payPassword unchanged; other intents throw ClassCastException.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.payPasswordConfirmChange(intent: MemberContract.Intent) {
    reduce {
        state.copy(payPasswordConfirm = (intent as MemberContract.Intent.OnPayPasswordConfirmChange).value)
    }
}
