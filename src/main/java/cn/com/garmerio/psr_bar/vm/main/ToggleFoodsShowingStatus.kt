/*
 * Shows or hides the food list, waiting only when showing.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.delay

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.toggleFoodsShowingStatus(
    isShown: Boolean
) {
    if (isShown) {
        // Hiding applies at once, while showing waits one second before the state changes.
        delay(1000L)
    }

    reduce {
        state.copy(isFoodsShown = isShown)
    }
}
