/*
 * Marks the checkout state as loading through an Orbit reduce and leaves every other field
 * unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun setCheckoutInCashLoading(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce {
        state.copy(isLoading = true)
    }
}
