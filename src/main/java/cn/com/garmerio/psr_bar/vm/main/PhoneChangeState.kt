/*
 * Orbit reducer that stores the intent's value as newPhone; the intent must be OnNewPhoneChange, or
 * the cast throws.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.phoneChangeState(intent: MemberContract.Intent) = reduce {
    state.copy(newPhone = (intent as MemberContract.Intent.OnNewPhoneChange).value)
}
