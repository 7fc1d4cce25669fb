/*
 * Clears only the form's reservation ID, leaving every other field in state unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 清空表单中的预约 ID
 */
internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.resetForm() {
    reduce {
        state.copy(
            formReservationId = null,
        )
    }
}
