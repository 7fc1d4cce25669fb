/*
 * Only posts the OnDismiss side effect; state and DataHolder stay untouched.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Dismiss
 */
internal suspend fun Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>.onDismiss() {
    postSideEffect(ChangingTableContract.SideEffect.OnDismiss)
}
