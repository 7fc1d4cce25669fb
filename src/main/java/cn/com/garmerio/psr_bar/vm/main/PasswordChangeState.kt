/*
 * Orbit reducer that stores the intent's value as newPassword; the intent must be
 * OnNewPasswordChange, or the cast throws.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.passwordChangeState(intent: MemberContract.Intent) = reduce {
    state.copy(newPassword = (intent as MemberContract.Intent.OnNewPasswordChange).value)
}
