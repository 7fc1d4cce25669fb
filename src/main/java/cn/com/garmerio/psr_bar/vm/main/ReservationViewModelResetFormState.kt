/*
 * Closes the add drawer and clears editingReservation, undoing both fields that
 * reduceReservationClick sets.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun resetFormState(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
    syntax.reduce {
        state.copy(
            editingReservation = null,
            showAddDrawer = false,
        )
    }
}
