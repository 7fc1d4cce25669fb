/*
 * Selects an order line for editing and seeds the add quantity, weight and weight text from it.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.OrderDetail
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadFoodBody(syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>, orderDetail: OrderDetail){
    // A zero weight shows as "0" rather than Float's "0.0"; 2.5f becomes "2.5".
    val weight = if(orderDetail.food_weight == 0f){
        "0"
    }else{
        orderDetail.food_weight.toString()
    }

    syntax.reduce {
        state.copy(
            orderDetail = orderDetail,
            originalQuantity = orderDetail.food_quantity,
            originalWeight = orderDetail.food_weight,
            foodWeight = weight
        )
    }
}
