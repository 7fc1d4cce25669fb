/*
 * Sets the shared isRecordLoading flag, which also blocks recharge record appends in
 * loadRechargeRecords until cleared.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Marks the records as loading when the usage records flow starts.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.markUsageRecordsLoading() {
    reduce { state.copy(isRecordLoading = true) }
}
