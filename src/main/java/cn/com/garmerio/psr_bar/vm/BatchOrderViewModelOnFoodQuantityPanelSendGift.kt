/*
 * Records a food as a gift line. If orderGiftFoods already holds an entry with the same id, that
 * entry's quantity, weight and descriptions are replaced; otherwise the food is appended.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.onFoodQuantityPanelSendGift(
    food: Food
) {
    val matchFoodIndex = state.orderGiftFoods.indexOfFirst { it.id == food.id }
    val newOrderGiftFoods = state.orderGiftFoods.toMutableList()
    if (matchFoodIndex == -1) {
        newOrderGiftFoods.add(food)
    } else {
        newOrderGiftFoods[matchFoodIndex] = newOrderGiftFoods[matchFoodIndex].copy(
            quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
        )
    }

    reduce {
        state.copy(orderGiftFoods = newOrderGiftFoods)
    }
}
