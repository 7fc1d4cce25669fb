/*
 * Copies the value of an OnPayPasswordChange intent into payPasswordInput; any other intent type throws
 * ClassCastException.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.payPasswordChange(intent: MemberContract.Intent) {
    reduce {
        state.copy(payPasswordInput = (intent as MemberContract.Intent.OnPayPasswordChange).value)
    }
}
