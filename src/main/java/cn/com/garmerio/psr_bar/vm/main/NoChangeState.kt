/*
 * Orbit reducer that stores the intent's value as newMemberNo; the intent must be
 * OnNewMemberNoChange, or the cast throws.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.noChangeState(intent: MemberContract.Intent) = reduce {
    state.copy(newMemberNo = (intent as MemberContract.Intent.OnNewMemberNoChange).value)
}
