/*
 * Clears the loading flag first, then posts the throwable as a ShowError side effect, in that
 * order.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.handleAlipayActiveScanError(e: Throwable) {
        reduce {
            state.copy(isLoading = false)
        }
        postSideEffect(CheckoutContract.SideEffect.ShowError(e))
}
