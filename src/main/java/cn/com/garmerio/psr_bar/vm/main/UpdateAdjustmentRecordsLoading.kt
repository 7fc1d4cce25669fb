/*
 * Sets isRecordLoading to true in the gift state; this function never sets it back to
 * false.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.CustomerGiftAdjustmentRecordsResponse
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

// Runs when the adjustment records flow starts; the collector itself is not used.
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.updateAdjustmentRecordsLoading(
    collector: FlowCollector<Result<CustomerGiftAdjustmentRecordsResponse>>
) {
    // The reduce swaps in a copy, so every other state field keeps its current value.
    reduce{
        state.copy(
            isRecordLoading = true,
        )
    }
}
