/*
 * Stores the right-to-left layout flag in checkout state with one reduce.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.setRtl(isRtl: Boolean) {
    reduce {
        state.copy(isRtl = isRtl)
    }
}
