/*
 * Helpers that set the customer-gift loading flag when a load begins and, on failure, clear it and
 * post the error as a side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.customerGiftsLoadStarted() {
    reduce { state.copy(isLoading = true) }
}

internal suspend fun Syntax<State, SideEffect>.customerGiftsLoadFailed(throwable: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(SideEffect.ShowError(throwable))
}
