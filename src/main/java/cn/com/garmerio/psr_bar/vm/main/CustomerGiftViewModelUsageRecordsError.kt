/*
 * Clears isRecordLoading before posting ShowError, so the UI is not left loading and later
 * recharge record appends are not blocked.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Clears the loading flag and reports [e] when loading usage records fails.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.showUsageRecordsError(
    e: Throwable,
) {
    reduce { state.copy(isRecordLoading = false) }
    postSideEffect(CustomerGiftContract.SideEffect.ShowError(e))
}
