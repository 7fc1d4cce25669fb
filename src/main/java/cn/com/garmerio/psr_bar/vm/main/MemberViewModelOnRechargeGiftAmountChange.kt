/*
 * Stores the typed recharge gift amount as the raw string the intent carries; nothing parses it
 * here.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.onRechargeGiftAmountChange(intent: MemberContract.Intent) =
    reduce {
        state.copy(rechargeGiftAmount = (intent as MemberContract.Intent.OnRechargeGiftAmountChange).value)
    }
