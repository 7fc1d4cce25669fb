/*
 * Updates the transfer-target loading flag. Start turns loading on. An error turns it off and
 * posts ShowError carrying the throwable.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<State, SideEffect>.onTransferTargetStart() {
    reduce { state.copy(isLoading = true) }
}

suspend fun Syntax<State, SideEffect>.onTransferTargetError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(SideEffect.ShowError(e))
}
