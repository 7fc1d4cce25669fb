/*
 * Sets only the loading flag in the checkout state for an Alipay active scan.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.setAlipayActiveScanLoading() {
        reduce {
            state.copy(isLoading = true)
        }
}
