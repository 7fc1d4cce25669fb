/*
 * Runs a member search for checkout. It trims the stored keyword and clears the results when
 * nothing is left. Otherwise it streams the repository's results through the start and error
 * handlers into SearchMembersCollector.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun searchMembers(syntax: Syntax<State, SideEffect>) {
    val keyword = syntax.state.memberSearchKeyword.trim()
    // A keyword of only spaces trims to empty, so it clears the list and selection without
    // querying.
    if (keyword.isBlank()) {
        syntax.reduce {
            state.copy(memberSearchResults = emptyList(), selectedMember = null)
        }
        return
    }

    MemberRepo.search(keyword)
        .onStart { syntax.searchMembersOnStart() }
        .catch { syntax.searchMembersOnError(it) }
        .collect(SearchMembersCollector(syntax))
}
