/*
 * Clears the loading flag, then posts the throwable as a ShowError side effect for the view
 * to show.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun handleAlipayQrError(syntax: Syntax<State, SideEffect>, e: Throwable) {
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(SideEffect.ShowError(e))
}
