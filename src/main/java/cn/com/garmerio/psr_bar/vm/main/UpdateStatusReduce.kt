/*
 * Sets the loading flag in the reservation state and leaves every other field unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.updateStatusReduce() {
    reduce {
        state.copy(
            isLoading = true
        )
    }
}
