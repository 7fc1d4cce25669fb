/*
 * Shows the delete dialog by setting its flag; dismissDeleteConfirm clears it again.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showDeleteConfirm() {
    reduce { state.copy(isDeleteConfirmShown = true) }
}
