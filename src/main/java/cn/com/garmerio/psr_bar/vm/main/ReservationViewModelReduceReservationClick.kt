/*
 * Opens the add drawer and records the clicked reservation as editingReservation.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun reduceReservationClick(
    syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>,
    intent: ReservationContract.Intent,
) {
    val r = (intent as ReservationContract.Intent.OnReservationClick).r
    // One copy sets both fields, so no emitted state has the drawer open without its reservation.
    syntax.reduce { state.copy(showAddDrawer = true, editingReservation = r) }
}
