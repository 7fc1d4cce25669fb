/*
 * Hides the recharge dialog and keeps the typed amounts until the dialog reopens.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.dismissRechargeDialog() =
    reduce {
        state.copy(isRechargeDialogShown = false)
    }
