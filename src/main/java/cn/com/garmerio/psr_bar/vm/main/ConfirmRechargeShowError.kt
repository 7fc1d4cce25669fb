/*
 * Ends the loading state, then posts the throwable as a ShowError side effect, so the error
 * appears once loading has already stopped.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.showConfirmRechargeError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(CustomerGiftContract.SideEffect.ShowError(e))
}
