/*
 * Shows the exit dialog by setting isExitDialogShow to true in state.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.showExitDialog() {
    reduce {
        state.copy(
            isExitDialogShow = true,
        )
    }
}
