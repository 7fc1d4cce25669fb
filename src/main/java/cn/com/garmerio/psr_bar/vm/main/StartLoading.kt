/*
 * Orbit reducer that sets isLoading and keeps every other state field.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.startLoading() = reduce {
    state.copy(isLoading = true)
}
