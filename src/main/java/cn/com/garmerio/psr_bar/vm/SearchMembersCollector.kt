/*
 * Applies each search result from the member repository to checkout state. On success it fills the
 * list and preselects the first member. On failure it clears the searching flag and posts
 * ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class SearchMembersCollector(
    private val syntax: Syntax<State, SideEffect>,
) : FlowCollector<Result<List<Member>>> {
    override suspend fun emit(value: Result<List<Member>>) {
        value.onSuccess { members ->
            syntax.reduce {
                state.copy(
                    memberSearchResults = members,
                    selectedMember = members.firstOrNull(),
                    isMemberSearchLoading = false
                )
            }
        }

        value.onFailure { e ->
            syntax.reduce {
                state.copy(
                    isMemberSearchLoading = false
                )
            }
            // The flag is cleared before the error is posted, so the search has already stopped by
            // the time the error is shown.
            syntax.postSideEffect(SideEffect.ShowError(e))
        }
    }
}
