/*
 * Sets isLoading to true while an order is made; handleMakeOrderError resets it if the attempt
 * fails.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.startMakingOrder() {
    reduce {
        state.copy(
            isLoading = true
        )
    }
}
