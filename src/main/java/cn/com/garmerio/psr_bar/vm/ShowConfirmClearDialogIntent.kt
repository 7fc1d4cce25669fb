/*
 * Opens the clear-order confirmation dialog by setting displayConfirmClearDialog; sendClearOrder
 * closes it again.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.showConfirmClearDialog() {
    reduce {
        state.copy(
            displayConfirmClearDialog = true,
        )
    }
}
