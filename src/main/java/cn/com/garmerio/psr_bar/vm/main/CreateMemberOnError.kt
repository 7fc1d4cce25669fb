/*
 * Handles an exception thrown during member creation: it clears isLoading so the form can be
 * submitted again, then posts ShowError with the original throwable.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Member
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class CreateMemberOnError(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
) {

    suspend fun invoke(collector: FlowCollector<Result<Member>>, e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
    }
}
