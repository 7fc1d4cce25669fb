package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.reducePeopleCount(intent: ReservationContract.Intent) {
    // Other intent types fail this cast with ClassCastException.
    intent as ReservationContract.Intent.OnFormPeopleCountChange
    reduce {
        state.copy(
            formPeopleCount = intent.v,
        )
    }
}
