/*
 * Orbit reducer that stores the intent's value as newName; the intent must be OnNewNameChange, or the
 * cast throws.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.nameChangeState(intent: MemberContract.Intent) = reduce {
    state.copy(newName = (intent as MemberContract.Intent.OnNewNameChange).value)
}
