/*
 * Shows the admin password dialog by setting its flag; hideAdminPasswordDialog clears it.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showAdminPasswordDialog() {
    reduce { state.copy(isAdminPasswordDialogShown = true) }
}
