/*
 * Stores the right-to-left flag in state and leaves everything else unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.updateRtl(
    isRtl: Boolean
) {
    reduce {
        state.copy(isRtl = isRtl)
    }
}
