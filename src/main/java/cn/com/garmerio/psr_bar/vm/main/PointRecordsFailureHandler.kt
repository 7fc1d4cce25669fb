/*
 * Ends a failed point-record load: clears isRecordLoading first, then posts the error as a
 * ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal class PointRecordsFailureHandler(
    private val intent: Syntax<MemberContract.State, MemberContract.SideEffect>
) {
    suspend fun handle(e: Throwable) {
        intent.reduce { state.copy(isRecordLoading = false) }
        intent.postSideEffect(MemberContract.SideEffect.ShowError(e))
    }
}
