/*
 * Handles confirmation in the return-quantity panel. It closes the panel, then either sends a
 * return request for the dish against the currently active order or posts an error side effect.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect

fun OrderFoodViewModel.onReturnFoodQuantityPanelConfirm(orderDetail: OrderDetail) = intent {
    // Runs before the branch, so the panel closes whether or not a request is sent.
    reduce {
        state.copy(isReturnFoodQuantityPanelShown = false)
    }

    // Dishes of source type 2 (group-buy) can't be returned here
    if (orderDetail.source_type!=2) {
        val order = state.orders[state.activeOrderIndex]
        sendReturnFoodRequest(
            orderDetailId = orderDetail.id!!,
            tableId = order.order.table_id!!,
            orderId = order.order.id!!,
            foodId =  orderDetail.food_id,
            quantity = orderDetail.food_quantity,
            weight = orderDetail.food_weight
        )
    } else {
        postSideEffect(SideEffect.ShowError(Exception("团购已付菜不可退菜，如需退款请在抖音平台处理")))
    }
}
