/*
 * Collects the result of an add-food request and resets the ordering form. It clears the
 * isSubmitting flag and the quantity indicator, and sets isLoading to false. It also empties the
 * pending foods, pending gifts and notes, sets the menu's counts back to 0, then reloads the orders.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class AddFoodCollector(private val model: OrderFoodViewModel,
                                             private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>
) : FlowCollector<Result<Int>> {
                        override suspend fun emit(value: Result<Int>) {
                                model.isSubmitting = false
                                model.clearQuantityIndicator()
                                syntax.reduce {
                                    state.copy(
                                        isLoading = false,
                                        additionalOrderFoods = emptyList(),
                                        additionalOrderGiftFoods = emptyList(),
                                        orderDescriptions = emptyList()
                                    )
                                }
                                // The added foods' counts go back to 0 in the menu.
                                model.clearOrder()
                                // The reload is called only after the reduce returns, so it starts
                                // from a state that has already stopped loading.
                                model.loadOrders()
                    }
}
