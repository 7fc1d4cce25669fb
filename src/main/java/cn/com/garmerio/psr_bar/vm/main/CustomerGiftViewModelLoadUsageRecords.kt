/*
 * Loads one page of usage records for the selected gift from the repository and folds the result
 * into Orbit state. A reset starts again at page one and replaces the list, while other calls
 * append the next page.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.CustomerGiftRepo
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.loadUsageRecords(reset: Boolean) {
    val gift = state.selectedGift ?: return
    // Paging calls are skipped while a load is in flight or nothing is left to fetch, but a reset
    // bypasses both checks.
    if (!reset && (!state.recordHasMore || state.isRecordLoading)) return
    val nextPage = if (reset) 1 else state.recordPage + 1
    CustomerGiftRepo.usageRecords(id = gift.id, page = nextPage)
        .onStart { reduce { state.copy(isRecordLoading = true) } }
        .catch {
            reduce { state.copy(isRecordLoading = false) }
            postSideEffect(SideEffect.ShowError(it))
        }
        .collect { result ->
            result.onSuccess { res ->
                val newList = if (reset) res.records else state.usageRecords + res.records
                reduce {
                    state.copy(
                        isRecordLoading = false,
                        usageRecords = newList,
                        recordTotal = res.total,
                        recordPage = nextPage,
                        recordHasMore = newList.size < res.total
                    )
                }
            }.onFailure {
                reduce { state.copy(isRecordLoading = false) }
                postSideEffect(SideEffect.ShowError(it))
            }
        }
}
