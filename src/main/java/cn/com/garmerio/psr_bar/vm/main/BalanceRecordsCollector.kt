/*
 * Collects each paged balance-record result into Orbit state: on success the page replaces or
 * extends balanceRecords, and the total, page number and more-to-load flag are stored; on failure
 * the loading flag is cleared and the error posted.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.MemberBalanceRecordsResponse
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// ── 余额记录处理器 ─────────────────────────────────────────────────────

internal class BalanceRecordsCollector(
    private val reset: Boolean,
    private val intent: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val nextPage: Int
) : FlowCollector<Result<MemberBalanceRecordsResponse>> {

    override suspend fun emit(value: Result<MemberBalanceRecordsResponse>) {
        value.onSuccess { response ->
            val completeList = if (reset) response.records
                               else intent.state.balanceRecords + response.records
            // recordHasMore compares the merged list with the server total, so 40 records held of
            // 45 stays true, and 45 of 45 turns false.
            intent.reduce {
                state.copy(
                    isRecordLoading = false,
                    balanceRecords = completeList,
                    recordTotal = response.total,
                    recordPage = nextPage,
                    recordHasMore = completeList.size < response.total
                )
            }
        }.onFailure { e ->
            intent.reduce { state.copy(isRecordLoading = false) }
            intent.postSideEffect(MemberContract.SideEffect.ShowError(e))
        }
    }
}
