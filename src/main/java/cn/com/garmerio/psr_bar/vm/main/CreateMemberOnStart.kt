/*
 * Marks member creation as in progress by setting isLoading, which CreateMemberCollector or
 * CreateMemberOnError later reset to false.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Member
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class CreateMemberOnStart(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
) {
    suspend fun invoke(collector: FlowCollector<Result<Member>>) {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
