/*
 * Handles the outcome of a table-transfer request inside an Orbit intent. On success it adjusts
 * the active order if its only detail line moved, clears the transfer selection and loading flag,
 * marks both tables for refresh in DataHolder, and then reloads orders. On failure it clears the
 * loading flag and posts an error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class TransferTargetConfirmCollector(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
    private val model: OrderFoodViewModel,
    private val fromTableId: Int?,
    private val targetTable: Table?
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        if (value.isSuccess) {
            // try to adjust active order index
            val activeOrder = syntax.state.orders.getOrNull(syntax.state.activeOrderIndex)
            // A single order at index 0 with a single detail line leaves nothing once that line is
            // transferred, so orders and selections are emptied and the index becomes -1.
            if (activeOrder != null && syntax.state.orders.size == 1 && activeOrder.details.size == 1 && syntax.state.activeOrderIndex == 0) {
                model.clearQuantityIndicator()
                syntax.reduce {
                    state.copy(
                        orders = emptyList(),
                        activeOrderIndex = -1,
                    )
                }
            } else if (activeOrder != null &&
                syntax.state.orders.size > 1 &&
                activeOrder.details.size == 1 &&
                syntax.state.activeOrderIndex > 0
            ) {
                // For example, index 2 becomes 1. Index 0 is never shifted here.
                syntax.reduce { state.copy(activeOrderIndex = state.activeOrderIndex - 1) }
            }
            // stop loading and reset the transfer selection
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    transferPendingDetail = null,
                    transferQuantity = 0,
                    transferWeight = 0f,
                    isTransferTargetPanelShown = false,
                )
            }
            // listOfNotNull drops a null source or target id. For example, fromTableId 3 with
            // target id 7 gives [3, 7].
            DataHolder.tableIDsForUpdate = listOfNotNull(fromTableId, targetTable?.id)
            model.resetDataHolderTableForPanel(syntax.state.table)
            model.loadOrders()
        }

        // A Result holds either a value or an exception, so only one of the two blocks runs per
        // emission.
        value.exceptionOrNull()?.let {
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
    }
}
