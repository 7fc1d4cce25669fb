/*
 * Ends a failed creation: clears isCreating, then posts ShowError carrying the throwable for the
 * screen.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.confirmCreateError(error: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(ReservationContract.SideEffect.ShowError(error))
}
