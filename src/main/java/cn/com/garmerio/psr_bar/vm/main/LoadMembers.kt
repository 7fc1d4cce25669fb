/*
 * Loads a page of members for the state's keyword, either restarting at page 1 or appending the
 * next page. isLoading is raised when the flow starts and cleared on every outcome, and errors
 * post ShowError.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

suspend fun loadMembers(
    syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
    reset: Boolean = false,
) {
    val keyword = syntax.state.keyword
    // Paging stops when nothing more is available or a load is already running
    if (!reset && (!syntax.state.hasMore || syntax.state.isLoading)) return
    // With reset the page is 1; otherwise page 3 becomes 4, and state.page only advances after a
    // success.
    val targetPage = if (reset) 1 else syntax.state.page + 1
    MemberRepo.list(keyword, targetPage)
        .onStart {
            syntax.reduce { state.copy(isLoading = true) }
        }
        .catch {
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowError(it))
        }
        .collect { result ->
            result.onSuccess { page ->
                val newList = if (reset) page.members else syntax.state.members + page.members
                syntax.reduce {
                    // For example, 40 of 45 loaded keeps hasMore true, while 45 of 45 stops
                    // paging.
                    state.copy(
                        isLoading = false,
                        members = newList,
                        total = page.total,
                        page = targetPage,
                        hasMore = newList.size < page.total
                    )
                }
            }
            // Failures wrapped in the Result are handled like thrown ones.
            result.onFailure {
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(MemberContract.SideEffect.ShowError(it))
            }
        }
}
