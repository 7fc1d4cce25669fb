/*
 * Loads one page of the selected member's balance records, point records or bills, chosen by the
 * active record tab, and writes it into the Orbit state. A reset starts again at page 1 and
 * replaces the list, while any other call appends the next page. Each branch sets its own loading
 * flag in onStart. It clears that flag on success, on a failed Result, or on a thrown exception in
 * catch, which also posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/** 按 activeRecordTab 加载记录
 *  tab 0: 余额记录（balanceRecords）
 *  tab 1: 积分记录（pointRecords）
 *  tab 2: 账单（bills）
 */
internal suspend fun loadRecordsIntent(syntax: Syntax<MemberContract.State, MemberContract.SideEffect>, reset: Boolean) {
    // With no selected member nothing is loaded and the state is untouched.
    val member = syntax.state.selectedMember ?: return
    // Because && binds tighter than ||, a reset always passes this check. A paging call stops when
    // no pages remain or while isRecordLoading is set.
    if (!reset && !syntax.state.recordHasMore || syntax.state.isRecordLoading && !reset) return
    val tab = syntax.state.activeRecordTab
    val startDate = syntax.state.recordStartDate
    val endDate = syntax.state.recordEndDate
    // Example: with recordPage 2 and no reset, page 3 is requested. A reset requests page 1
    // whatever the current page.
    val nextPage = if (reset) 1 else syntax.state.recordPage + 1

    // A tab value other than 0, 1 or 2 matches no branch and loads nothing.
    when (tab) {
        0 -> {
            MemberRepo.balanceRecords(member.id, startDate, endDate, nextPage)
                .onStart { syntax.reduce { state.copy(isRecordLoading = true) } }
                .catch { e ->
                    syntax.reduce { state.copy(isRecordLoading = false) }
                    // Exceptions thrown by the flow end here, while a failed Result reaches
                    // onFailure below instead.
                    syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
                }
                .collect { result ->
                    result.onSuccess { resp ->
                        val allRecords = if (reset) resp.records else syntax.state.balanceRecords + resp.records
                        // recordHasMore compares the merged list with the server total: 20 loaded
                        // of 45 leaves it true, and 45 of 45 makes it false.
                        syntax.reduce {
                            state.copy(
                                isRecordLoading = false,
                                balanceRecords = allRecords,
                                recordTotal = resp.total,
                                recordPage = nextPage,
                                recordHasMore = allRecords.size < resp.total,
                                recordInitialLoaded = true,
                            )
                        }
                    }.onFailure {
                        // This tab clears its flag on a failed Result without posting an error.
                        syntax.reduce { state.copy(isRecordLoading = false) }
                    }
                }
        }
        1 -> {
            MemberRepo.pointRecords(member.id, startDate, endDate, nextPage)
                .onStart { syntax.reduce { state.copy(isRecordLoading = true) } }
                .catch { e ->
                    syntax.reduce { state.copy(isRecordLoading = false) }
                    syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
                }
                .collect { result ->
                    result.onSuccess { resp ->
                        val allRecords = if (reset) resp.records else syntax.state.pointRecords + resp.records
                        // The same merge and paging rules as the balance branch apply, with
                        // pointRecords as the base list.
                        syntax.reduce {
                            state.copy(
                                isRecordLoading = false,
                                pointRecords = allRecords,
                                recordTotal = resp.total,
                                recordPage = nextPage,
                                recordHasMore = allRecords.size < resp.total,
                                recordInitialLoaded = true,
                            )
                        }
                    }.onFailure {
                        syntax.reduce { state.copy(isRecordLoading = false) }
                    }
                }
        }
        // Bills use the shared isRecordLoading flag that the guard reads, and leave
        // recordInitialLoaded unchanged.
        2 -> {
            MemberRepo.bills(member.id, startDate, endDate, nextPage)
                .onStart {
                    syntax.reduce { state.copy(isRecordLoading = true) }
                }
                .catch { e ->
                    syntax.reduce { state.copy(isRecordLoading = false) }
                    syntax.postSideEffect(MemberContract.SideEffect.ShowError(e))
                }
                .collect { result ->
                    result.onSuccess { resp ->
                        val allRecords = if (reset) resp.records else syntax.state.billRecords + resp.records
                        syntax.reduce {
                            state.copy(
                                isRecordLoading = false,
                                billRecords = allRecords,
                                recordTotal = resp.total,
                                recordPage = nextPage,
                                recordHasMore = allRecords.size < resp.total,
                            )
                        }
                    }.onFailure {
                        syntax.reduce { state.copy(isRecordLoading = false) }
                        // Unlike the other two tabs, a failed Result here also posts ShowError.
                        syntax.postSideEffect(MemberContract.SideEffect.ShowError(it))
                    }
                }
        }
    }
}
