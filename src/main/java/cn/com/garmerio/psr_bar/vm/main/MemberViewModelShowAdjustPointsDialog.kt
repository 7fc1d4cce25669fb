/*
 * Shows the points-adjustment dialog and resets its delta and remark to empty strings, so earlier
 * input does not carry over.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showAdjustPointsDialog() =
    reduce {
        state.copy(
                isAdjustPointsDialogShown = true, adjustPointsDelta = "", adjustPointsRemark = ""
            )
    }
