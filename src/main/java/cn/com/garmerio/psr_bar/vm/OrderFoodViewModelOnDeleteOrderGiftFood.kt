/*
 * Removes a gift food by index, from the new order's list when no order is active and otherwise
 * from the additional gift list.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onDeleteOrderGiftFood(index: Int) {
    if (state.activeOrderIndex == -1) {
        val giftFoods = state.orderGiftFoods.toMutableList()
        // removeAt throws when the index is out of range.
        giftFoods.removeAt(index)
        reduce {
            state.copy(
                orderGiftFoods = giftFoods
            )
        }
    } else {
        val giftFoods = state.additionalOrderGiftFoods.toMutableList()
        giftFoods.removeAt(index)
        reduce {
            state.copy(
                additionalOrderGiftFoods = giftFoods
            )
        }
    }
}
