/*
 * Ends clear-pay-password loading when the flow throws, then posts the throwable as a ShowError
 * side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.handleClearPayPasswordError(e: Throwable) {
    reduce { state.copy(isPayPasswordSubmitting = false) }
    postSideEffect(MemberContract.SideEffect.ShowError(e))
}
