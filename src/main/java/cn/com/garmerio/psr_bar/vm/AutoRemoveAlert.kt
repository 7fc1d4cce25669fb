/*
 * Orbit intent helper that flashes a transient alert in the login state.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.delay

import org.orbitmvi.orbit.syntax.Syntax

// Shows the alert text, then clears it once the duration has passed.
suspend fun Syntax<LoginContract.State, LoginContract.SideEffect>.autoRemoveAlert(
    duration: Long,
    text: String
) {
    reduce { state.copy(alertText = text) }
    // Milliseconds; the calling intent stays suspended until the clear below runs.
    delay(duration)
    reduce { state.copy(alertText = "") }
}
