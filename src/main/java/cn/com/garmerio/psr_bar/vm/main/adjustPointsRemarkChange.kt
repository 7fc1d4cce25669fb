/*
 * Stores the text carried by an OnAdjustPointsRemarkChange intent as adjustPointsRemark; any other
 * intent type throws ClassCastException.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.adjustPointsRemarkChange(intent: MemberContract.Intent) {
    reduce {
        state.copy(adjustPointsRemark = (intent as MemberContract.Intent.OnAdjustPointsRemarkChange).value)
    }
}
