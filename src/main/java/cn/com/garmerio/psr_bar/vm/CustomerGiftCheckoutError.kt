/*
 * Ends a failed gift checkout by clearing the loading flag and then posting the throwable as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun showCustomerGiftCheckoutError(
    syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    e: Throwable
) {
    syntax.reduce {
        state.copy(isLoading = false)
    }
    syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
}
