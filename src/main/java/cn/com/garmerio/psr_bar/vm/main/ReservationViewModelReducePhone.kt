package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.reducePhone(intent: ReservationContract.Intent) {
    // Throws ClassCastException for any other intent type.
    intent as ReservationContract.Intent.OnFormPhoneChange
    reduce {
        state.copy(
            formPhone = intent.v,
        )
    }
}
