/*
 * Builds a return request for one order detail and sends it through OrderRepo, setting the loading
 * flag around the call. When the flow starts, isLoading becomes true. Exceptions thrown upstream
 * are caught here and shown as errors. Emitted Results go to SendReturnFoodCollector, which
 * handles both success and failure values.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.ReturnOrderRequest
import cn.com.garmerio.psr_bar.network.repo.OrderRepo

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

class SendReturnFoodAction(
    private val orderDetailId: Int,
    private val tableId: Int,
    private val foodId: Int,
    private val quantity: Int,
    private val weight: Float,
    private val orderId: Int,
    private val model: OrderFoodViewModel
) {

    suspend operator fun invoke(syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        val ret = ReturnOrderRequest(
            order_detail_id = orderDetailId,
            table_id = tableId,
            food_id = foodId,
            quantity = quantity,
            weight = weight
        )

        // orderId goes into the call rather than the request body. tableId and model are passed on
        // to the collector for the reload after a success.
        OrderRepo.returnFoodsByFoodId(orderId, ret)
            .onStart {
                syntax.reduce {
                    state.copy(
                        isLoading = true
                    )
                }
            }
            .catch {
                // catch only sees upstream exceptions, so an exception thrown inside the collector
                // is not handled here.
                syntax.reduce {
                    state.copy(
                        isLoading = false
                    )
                }
                syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
            }
            .collect(
                SendReturnFoodCollector(
                    syntax,
                    model,
                    tableId
                )
            )
    }
}
