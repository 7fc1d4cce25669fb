/*
 * Sets the clear-pay-password loading flag; the intent calls it from the flow's onStart.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.setClearPayPasswordLoading() {
    reduce { state.copy(isPayPasswordSubmitting = true) }
}
