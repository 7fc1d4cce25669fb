/*
 * Clears the checkout state's loading flag when an Alipay trade query flow starts, acting through
 * the Orbit Syntax passed in at construction.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.AlipayQueryResponse
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

private class CheckoutQueryAlipayTradeQueryOnStart(private val intent: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    suspend fun invoke(collector: FlowCollector<Result<AlipayQueryResponse>>) {
        intent.reduce { state.copy(isLoading = false) }
    }
}
