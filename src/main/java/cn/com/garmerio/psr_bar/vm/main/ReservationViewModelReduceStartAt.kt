package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.reduceStartAt(intent: ReservationContract.Intent) {
    // Other intent types throw ClassCastException here.
    intent as ReservationContract.Intent.OnFormStartAtChange
    reduce {
        state.copy(
            formStartAt = intent.v,
        )
    }

}
