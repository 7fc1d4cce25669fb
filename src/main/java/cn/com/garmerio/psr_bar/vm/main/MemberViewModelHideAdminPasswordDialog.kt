/*
 * Hides the admin password dialog but leaves the typed password and pending action in place.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.hideAdminPasswordDialog() {
    reduce { state.copy(isAdminPasswordDialogShown = false) }
}
