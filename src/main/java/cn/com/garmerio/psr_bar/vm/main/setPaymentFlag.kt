/*
 * Sets prepareSettlement to true, leaving every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.setPaymentFlag() {
    reduce {
        state.copy(prepareSettlement = true)
    }
}
