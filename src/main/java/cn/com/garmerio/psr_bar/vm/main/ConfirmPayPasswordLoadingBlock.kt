/*
 * Sets isPayPasswordSubmitting rather than isLoading as a Result<Member> flow starts; clearing it is left to
 * whatever collects the result.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Member
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class ConfirmPayPasswordLoadingBlock(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
) {
    suspend fun FlowCollector<Result<Member>>.invoke() {
        syntax.reduce { state.copy(isPayPasswordSubmitting = true) }
    }
}
