/*
 * Collects the Result of a cash checkout at a table. On success it ends loading, sets
 * tableIDsForUpdate to the current table's id, clears the held order and prints it. On failure it
 * posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CheckoutInCashTablePrint(
    private val intent: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val model: CheckoutViewModel
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        value.onSuccess {
            intent.reduce { state.copy(isLoading = false) }
            // Only mark the current table for update when one is selected and has an id
            DataHolder.table?.id?.let { DataHolder.tableIDsForUpdate = listOf(it) }
            DataHolder.checkoutOrder = null
            model.printOrder(intent.state.orderId)
        }
        // A Result is either a success or a failure, so each emit runs exactly one of these two
        // branches.
        value.onFailure {
            intent.reduce { state.copy(isLoading = false) }
            intent.postSideEffect(CheckoutContract.SideEffect.ShowError(it))
        }
    }
}
