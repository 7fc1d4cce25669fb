/*
 * Stores the search text from an OnMemberKeywordChange intent in memberKeyword.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun reduceMemberKeyword(
    syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>,
    intent: ReservationContract.Intent,
) {
    // The cast throws for any intent other than OnMemberKeywordChange.
    val v = (intent as ReservationContract.Intent.OnMemberKeywordChange).v
    syntax.reduce { state.copy(memberKeyword = v) }
}
