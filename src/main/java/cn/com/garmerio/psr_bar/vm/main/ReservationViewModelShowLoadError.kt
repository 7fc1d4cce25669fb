/*
 * Ends loading and reports the given failure to the UI as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun showLoadError(
    syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>,
    e: Throwable,
) {
    // Loading is cleared before the error side effect is posted.
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(ReservationContract.SideEffect.ShowError(e))
}
