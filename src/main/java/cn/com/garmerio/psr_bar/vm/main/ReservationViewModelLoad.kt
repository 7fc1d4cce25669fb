/*
 * Loads one page of reservations into the Orbit state, either starting over at page 1 or appending
 * the next page, using the filter status and keyword held in the current state. The repository
 * flow sets isLoading when it starts. Each result then either merges the page and recomputes
 * hasMore, or clears loading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.ReservationRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

class ReservationViewModelLoad(
    private val reset: Boolean,
) : suspend (Syntax<ReservationContract.State, ReservationContract.SideEffect>) -> Unit {

    override suspend fun invoke(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
        // Paging stops when there is nothing more to load or a load is already running
        if (!reset && (!syntax.state.hasMore || syntax.state.isLoading)) return
        // A reset ignores the stored page and always requests 1; otherwise page 3 requests 4, and
        // page is written back only on success.
        val nextPage = if (reset) 1 else syntax.state.page + 1
        ReservationRepo.list(
            page    = nextPage,
            status  = syntax.state.filterStatus,
            phone   = syntax.state.keyword,
        )
            .onStart { syntax.reduce { state.copy(isLoading = true) } }
            .catch   { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(ReservationContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { data ->
                    val list = if (reset) data.list else syntax.state.list + data.list
                    // hasMore compares the merged list with the server total, so 20 of 45 loaded
                    // keeps paging and 45 of 45 stops it.
                    syntax.reduce {
                        state.copy(
                            isLoading = false,
                            list      = list,
                            total     = data.total,
                            page      = nextPage,
                            hasMore   = list.size < data.total,
                        )
                    }
                }.onFailure { e ->
                    syntax.reduce { state.copy(isLoading = false) }
                    syntax.postSideEffect(ReservationContract.SideEffect.ShowError(e))
                }
            }
    }
}
