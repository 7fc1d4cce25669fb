/*
 * Ends a failed order load: clears loading, sets the error flag, then posts the throwable as an
 * error side effect.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.showOrdersError(throwable: Throwable) {
    reduce {
        state.copy(isLoading = false, isError = true)
    }
    postSideEffect(SideEffect.ShowError(throwable))
}
