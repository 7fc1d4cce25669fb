/*
 * Ends a failed category load by clearing isLoading first and then posting the throwable as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.FastFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.handleLoadCategoriesError(e: Throwable) {
    reduce {
        state.copy(
            isLoading = false
        )
    }
    postSideEffect(SideEffect.ShowError(e))
}
