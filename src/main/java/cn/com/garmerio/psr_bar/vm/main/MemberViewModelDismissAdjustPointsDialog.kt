/*
 * Hides the points-adjustment dialog; its delta and remark stay in state until it reopens.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.dismissAdjustPointsDialog() =
    reduce {
        state.copy(isAdjustPointsDialogShown = false)
    }
