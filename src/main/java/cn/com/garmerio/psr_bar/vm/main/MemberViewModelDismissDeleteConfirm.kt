/*
 * Hides the delete dialog, undoing showDeleteConfirm, and leaves all other state fields unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.dismissDeleteConfirm() {
    reduce { state.copy(isDeleteConfirmShown = false) }
}
