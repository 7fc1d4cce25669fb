/*
 * Sets only the isRecordLoading flag to true, copying every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

suspend fun setRecordsLoading(syntax: Syntax<MemberContract.State, MemberContract.SideEffect>) {
    syntax.reduce {
        state.copy(
            isRecordLoading = true,
        )
    }
}
