/*
 * Marks the points adjustment as in progress by setting its loading flag.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.setAdjustPointsLoading() {
    reduce { state.copy(isLoading = true) }
}
