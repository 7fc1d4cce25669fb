package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.reduceFormName(intent: ReservationContract.Intent) {
    // Any other intent type throws ClassCastException here.
    intent as ReservationContract.Intent.OnFormNameChange
    reduce {
        state.copy(
            formName = intent.v,
        )
    }

}
