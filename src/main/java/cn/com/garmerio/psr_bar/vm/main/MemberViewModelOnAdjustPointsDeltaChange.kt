/*
 * Records the typed points delta in state as an unparsed string.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.onAdjustPointsDeltaChange(intent: MemberContract.Intent) =
    reduce {
        // The cast throws ClassCastException for any intent other than OnAdjustPointsDeltaChange.
        state.copy(adjustPointsDelta = (intent as MemberContract.Intent.OnAdjustPointsDeltaChange).value)
    }
