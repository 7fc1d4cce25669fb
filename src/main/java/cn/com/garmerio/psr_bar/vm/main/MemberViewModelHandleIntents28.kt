/*
 * Shows the delete dialog by setting its flag; handleIntents29 clears it again.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.handleIntents28() {
    reduce { state.copy(isDeleteConfirmShown = true) }
}
