/*
 * Clears points-adjustment loading, then reports the throwable through a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.handleAdjustPointsError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(MemberContract.SideEffect.ShowError(e))
}
