/*
 * Pages recharge records for the selected gift into Orbit state by collecting a CustomerGiftRepo
 * flow of Result pages. Loading is flagged on start and cleared by a thrown flow error, a failed
 * Result or a successful page, with each error posted as ShowError.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.CustomerGiftRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * Loads a page of recharge records for the selected gift. With [reset] the list restarts from
 * the first page; otherwise the next page is appended while more records are available.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.loadRechargeRecords(
    reset: Boolean,
) {
    val g = state.selectedGift ?: return
    // Appending is skipped when no records remain or a load is running; a reset always proceeds,
    // even mid-load.
    if (!reset && (!state.recordHasMore || state.isRecordLoading)) return
    // Example: with recordPage 2, appending requests page 3, while a reset requests page 1.
    val nextPage = if (reset) 1 else state.recordPage + 1
    CustomerGiftRepo.rechargeRecords(g.id, nextPage)
        .onStart { reduce { state.copy(isRecordLoading = true) } }
        .catch { e ->
            reduce { state.copy(isRecordLoading = false) }
            postSideEffect(CustomerGiftContract.SideEffect.ShowError(e))
        }
        .collect { r ->
            r.getOrNull()?.let { page ->
                val merged = if (reset) page.records else state.rechargeRecords + page.records
                // More remain while the merged size is under the total: 20 merged of 45 total
                // leaves more.
                reduce {
                    state.copy(
                        isRecordLoading = false,
                        rechargeRecords = merged,
                        recordTotal = page.total,
                        recordPage = nextPage,
                        recordHasMore = merged.size < page.total,
                    )
                }
            }
            r.exceptionOrNull()?.let { e ->
                reduce { state.copy(isRecordLoading = false) }
                postSideEffect(CustomerGiftContract.SideEffect.ShowError(e))
            }
        }
}
