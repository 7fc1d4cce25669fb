/*
 * Sets the checkout loading flag; personalAlipayError clears it again.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.personalAlipayLoading() {
    reduce {
        state.copy(isLoading = true)
    }
}
