/*
 * Stores the typed recharge amount in state as the raw string the intent carries, unparsed.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.onRechargeAmountChange(intent: MemberContract.Intent) =
    reduce {
        state.copy(rechargeAmount = (intent as MemberContract.Intent.OnRechargeAmountChange).value)
    }
