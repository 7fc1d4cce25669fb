/*
 * Marks a records load as started by setting isRecordLoading, the flag both record collectors
 * clear.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal class PointRecordsLoadingHandler(
    private val intent: Syntax<MemberContract.State, MemberContract.SideEffect>
) {
    suspend fun handle() { intent.reduce { state.copy(isRecordLoading = true) } }
}
