/*
 * Orbit reducer that closes the add-member dialog and keeps every other state field.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.resetState() = reduce {
    state.copy(isCreateDialogShown = false)
}
