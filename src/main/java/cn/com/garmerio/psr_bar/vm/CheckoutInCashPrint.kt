/*
 * Collects the Result of a cash checkout. On success it ends loading, drops the held checkout
 * order and prints the order. On failure it ends loading and shows the error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CheckoutInCashPrint(
    private val intent: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val model: CheckoutViewModel
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        value.onSuccess {
            intent.reduce { state.copy(isLoading = false) }
            DataHolder.checkoutOrder = null
            // orderId is read from the state at call time, after the reduce above.
            model.printOrder(intent.state.orderId)
        }
        value.onFailure {
            intent.reduce { state.copy(isLoading = false) }
            intent.postSideEffect(CheckoutContract.SideEffect.ShowError(it))
        }
    }

}
