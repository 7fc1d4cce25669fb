/*
 * Opens the recharge dialog and clears both amount fields, so each opening starts blank.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showRechargeDialog() =
    reduce {
        state.copy(
                isRechargeDialogShown = true, rechargeAmount = "", rechargeGiftAmount = ""
            )
    }
