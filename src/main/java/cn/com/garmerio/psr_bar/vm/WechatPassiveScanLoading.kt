/*
 * Sets only the loading flag in the checkout state and keeps every other field as it is.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.setWechatPassiveScanLoading() {
        reduce {
            state.copy(isLoading = true)
        }
}
