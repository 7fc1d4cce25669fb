/*
 * Copies the text from each admin password change intent into state, replacing the previous input.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.onAdminPasswordChange(intent: MemberContract.Intent.OnAdminPasswordChange) {
    reduce { state.copy(adminPasswordInput = intent.value) }
}
