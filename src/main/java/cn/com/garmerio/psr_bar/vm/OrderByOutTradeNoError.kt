/*
 * Handles a failed order lookup by clearing isLoading, then posting the
 * throwable as an error.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 订单查询失败
 */
private class OrderByOutTradeNoError constructor(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<String>>, e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        // The state is reduced first, so it is settled before the error appears.
        syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
    }
}
