/*
 * Marks the state as loading; showLoadError sets isLoading back to false.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun setLoading(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
    syntax.reduce { state.copy(isLoading = true) }
}
