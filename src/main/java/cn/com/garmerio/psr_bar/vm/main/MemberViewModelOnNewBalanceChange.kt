/*
 * Stores an edited new-balance value in member state through one reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.onNewBalanceChange(intent: MemberContract.Intent) =
    reduce {
        // Any intent other than OnNewBalanceChange makes this cast throw ClassCastException.
        state.copy(newBalance = (intent as MemberContract.Intent.OnNewBalanceChange).value)
    }
