/*
 * Ends loading after a failure, then posts the throwable as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showLoadError(e: Throwable) {
    // Loading is cleared before the error side effect is posted.
    reduce { state.copy(isLoading = false) }
    postSideEffect(MemberContract.SideEffect.ShowError(e))
}
