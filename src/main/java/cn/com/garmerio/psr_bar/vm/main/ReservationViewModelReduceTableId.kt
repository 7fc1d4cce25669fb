package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.reduceTableId(intent: ReservationContract.Intent) {
    intent as ReservationContract.Intent.OnFormTableIdChange
    reduce {
        // Both are set in one copy, so state never pairs one table's ID with another's name.
        state.copy(
            formTableId = intent.id,
            formTableName = intent.name
        )
    }
}
