/*
 * Handles a throwable from a Result<Unit> flow by clearing isLoading first, then posting it as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class ConfirmDeleteErrorBlock(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
) {
    suspend fun FlowCollector<Result<Unit>>.invoke(e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
    }
}
