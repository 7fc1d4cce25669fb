/*
 * Runs when an order lookup by out-trade number starts, clearing isLoading in the checkout state.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 订单查询开始时重置状态
 */
private class OrderByOutTradeNoStart constructor(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<String>>) {
        syntax.reduce { state.copy(isLoading = false) }
    }
}
