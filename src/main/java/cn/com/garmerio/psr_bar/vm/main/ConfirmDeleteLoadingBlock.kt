/*
 * Sets isLoading as a Result<Unit> flow starts; the delete result and error handlers clear it
 * again.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class ConfirmDeleteLoadingBlock(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
) {
    suspend fun FlowCollector<Result<Unit>>.invoke() {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
