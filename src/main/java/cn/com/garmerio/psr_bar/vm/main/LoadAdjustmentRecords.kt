/*
 * Loads adjustment records for the selected gift page by page inside an Orbit intent: it chooses
 * the page, collects the repository flow, appends or replaces records on success, and on any
 * failure clears the loading flag and posts an error.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.CustomerGiftRepo
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.loadAdjustmentRecords(reset: Boolean) {
    val customer = state.selectedGift ?: return
    // A reset always runs; otherwise the call is dropped when no pages remain or a load is in
    // flight, so repeated triggers fetch each page once.
    if (!reset && (!state.recordHasMore || state.isRecordLoading)) return
    val nextPage = if (reset) 1 else state.recordPage + 1
    CustomerGiftRepo.adjustmentRecords(customer.id, nextPage)
        .onStart { reduce { state.copy(isRecordLoading = true) } }
        .catch { throwable ->
            reduce { state.copy(isRecordLoading = false) }
            postSideEffect(SideEffect.ShowError(throwable))
        }
        .collect { result ->
            result.onSuccess { response ->
                val records = if (reset) response.records else state.adjustmentRecords + response.records
                // More remain while held records are fewer than the total, e.g. 40 of 45.
                reduce {
                    state.copy(
                        isRecordLoading = false,
                        adjustmentRecords = records,
                        recordTotal = response.total,
                        recordPage = nextPage,
                        recordHasMore = records.size < response.total
                    )
                }
            }
            result.onFailure { throwable ->
                reduce { state.copy(isRecordLoading = false) }
                postSideEffect(SideEffect.ShowError(throwable))
            }
        }
}
