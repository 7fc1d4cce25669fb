/*
 * Marks a reservation creation as in progress by setting isCreating in state.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.confirmCreateStart() {
    reduce { state.copy(isLoading = true) }
}
