/*
 * Builds an onStart action that sets isRecordLoading to true through a reduce. The
 * loading state therefore shows before the first recharge-records result is collected.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.CustomerGiftRechargeRecordsResponse
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal fun loadRechargeRecordsOnStart(
    syntax: Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>,
): suspend FlowCollector<Result<CustomerGiftRechargeRecordsResponse>>.() -> Unit = {
    syntax.reduce {
        state.copy(
            isRecordLoading = true,
        )
    }
}
