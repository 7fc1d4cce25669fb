/*
 * Ends a failed balance-record load by clearing the records loading flag in Orbit state, then
 * posting the error as a side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// ── 余额记录失败处理器 ─────────────────────────────────────────────────

internal class BalanceRecordsFailureHandler(
    private val intent: Syntax<MemberContract.State, MemberContract.SideEffect>
) {
    suspend fun handle(e: Throwable) {
        intent.reduce { state.copy(isRecordLoading = false) }
        intent.postSideEffect(MemberContract.SideEffect.ShowError(e))
    }
}
