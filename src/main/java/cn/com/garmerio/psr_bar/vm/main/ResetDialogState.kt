/*
 * Hides the create dialog, leaving the form fields and other state unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.resetDialogState() {
    reduce {
        state.copy(
            isCreateDialogShown = false
        )
    }
}
