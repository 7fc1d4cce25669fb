/*
 * Loads the table's orders from OrderRepo, marking loading when the flow starts and turning thrown
 * exceptions or failed results into ShowError side effects.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.utils.DataHolder
import cn.com.garmerio.psr_bar.vm.ChangingTableContract.SideEffect
import cn.com.garmerio.psr_bar.vm.ChangingTableContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.loadOrders() {
  // Throws if the table has no id, so a saved table must already be in state.
  val tableId = state.table.id!!
  OrderRepo.getOrdersByTableId(tableId)
    .onStart { reduce { state.copy(isLoading = true) } }
    .catch { e ->
      // Stop loading and raise the state's second flag before reporting the error
      reduce { state.copy(false, true) }
      postSideEffect(SideEffect.ShowError(e))
    }
    .collect { result: Result<List<Order.WithDetails>> ->
      result.onSuccess { orders ->
        // 如果显示的是当前订单的餐桌，则不显示当前订单
        val selectedOrder = DataHolder.originalSelectedOrder
        // Null when no order was selected, which leaves the list unfiltered.
        val id = selectedOrder?.order?.id
        reduce {
          state.copy(
            isLoading = false,
            orders = if (id == null) {
              orders
            } else {
              // Example: ids 1, 2, 3 with selected id 2 keep 1 and 3.
              orders.filter {
                it.order.id != id
              }
            }
          )
        }
      }
      // A failed Result is reported here, while exceptions thrown by the flow reach the catch
      // above instead.
      result.onFailure { e ->
        reduce { state.copy(isLoading = false) }
        postSideEffect(SideEffect.ShowError(e))
      }
    }


}
