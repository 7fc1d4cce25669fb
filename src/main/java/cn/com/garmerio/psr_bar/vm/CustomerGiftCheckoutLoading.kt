/*
 * Sets only the checkout state's loading flag, through an Orbit reduce.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun setCustomerGiftCheckoutLoading(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce { state.copy(isLoading = true) }
}
