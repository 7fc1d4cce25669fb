/*
 * Stores the table from a ShowTableDetail intent as the selected table; any other intent fails the
 * cast.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.showTableDetail(
    intent: ReservationContract.Intent
) {
    val it = intent as ReservationContract.Intent.ShowTableDetail
    reduce {
        state.copy(
            tableDetailItem = it.table
        )
    }
}
