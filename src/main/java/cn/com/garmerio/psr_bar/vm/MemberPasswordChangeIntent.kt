/*
 * Copies the typed member password into checkout state as given, with no checks.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.memberPasswordChange(password: String) {
    reduce {
        state.copy(memberPasswordInput = password)
    }
}
