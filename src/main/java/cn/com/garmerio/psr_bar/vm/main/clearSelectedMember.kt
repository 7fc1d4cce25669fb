/*
 * Resets prepareSettlement to false, leaving the selected member and other fields unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.clearPaymentFlag() {
    reduce {
        state.copy(prepareSettlement = false)
    }
}
