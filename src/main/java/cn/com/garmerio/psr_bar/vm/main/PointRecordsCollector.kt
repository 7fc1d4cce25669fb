/*
 * Folds each paged point-record result into Orbit state like the balance collector, but into
 * pointRecords; recordTotal, recordPage and recordHasMore are shared with the balance collector,
 * so the last list loaded owns them.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.MemberPointRecordsResponse
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// ── 积分记录处理器 ─────────────────────────────────────────────────────

internal class PointRecordsCollector(
    private val reset: Boolean,
    private val intent: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val nextPage: Int
) : FlowCollector<Result<MemberPointRecordsResponse>> {

    override suspend fun emit(value: Result<MemberPointRecordsResponse>) {
        // Reset replaces the list with this page; otherwise the page is appended, so 20 held plus
        // 20 new with a total of 50 leaves recordHasMore true.
        value.onSuccess { response ->
            val completeList = if (reset) response.records
                               else intent.state.pointRecords + response.records
            intent.reduce {
                state.copy(
                    isRecordLoading = false,
                    pointRecords = completeList,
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
