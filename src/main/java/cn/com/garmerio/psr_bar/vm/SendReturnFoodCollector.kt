/*
 * Handles each Result from a return-food request. On success it clears the loading flag and, when
 * the returned detail was the last one in the active order, adjusts the order selection. It then
 * records the table for update and reloads orders. On failure it clears loading and posts an error
 * side effect. Each check reads syntax.state after the earlier reduce, so it sees the updated
 * state.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.DataHolder

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class SendReturnFoodCollector(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
    private val model: OrderFoodViewModel,
    private val tableId: Int
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        value.onSuccess { foodId ->
            syntax.reduce {
                state.copy(isLoading = false)
            }

            // These checks use the state from before the reload. A single order whose active
            // detail list has one entry is treated as emptied, so the foods, orders and selection
            // are all reset.
            if (syntax.state.orders.size == 1) {
                // This indexes orders with activeOrderIndex, so the index must be valid whenever
                // orders is non-empty.
                if (syntax.state.orders[syntax.state.activeOrderIndex].details.size == 1) {
                    if (syntax.state.activeOrderIndex == 0) {
                        // single order with single detail -> nothing left
                        model.clearQuantityIndicator()
                        syntax.reduce {
                            state.copy(
                                orderFoods = emptyList(),
                                orders = emptyList(),
                                activeOrderIndex = -1
                            )
                        }
                    }
                }
            } else if (syntax.state.orders.size > 1) {
                // order with single details
                if (syntax.state.orders[syntax.state.activeOrderIndex].details.size == 1) {
                    // With orders of size 3 and activeOrderIndex 2, the selection moves to 1 and
                    // stays in range once the emptied order is gone. Index 0 is left unchanged.
                    if (syntax.state.activeOrderIndex > 0) {
                        syntax.reduce {
                            state.copy(
                                activeOrderIndex = state.activeOrderIndex - 1
                            )
                        }
                    }
                }
            }

            // This runs on every success, after any selection change above.
            DataHolder.tableIDsForUpdate = listOf(tableId)
            model.loadOrders()
        }

        value.onFailure {
            syntax.reduce {
                state.copy(isLoading = false)
            }
            // A failed Result reaches the same error display as the exceptions caught in
            // SendReturnFoodAction.
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
    }

}
