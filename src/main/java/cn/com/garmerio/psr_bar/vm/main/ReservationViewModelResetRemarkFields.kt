/*
 * Empties keyword only; formRemark and the other form fields keep their values.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun resetRemarkFields(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
    syntax.reduce { state.copy(keyword = "") }
}
