/*
 * Clears the per-use-limit changed flag and empties the reference number in one Orbit reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.resetGiftState() {
    reduce {
        state.copy(
            newPerUseLimitChanged = false,
            referenceNumber = "",
        )
    }
}
