/*
 * Records a food as a gift: a food whose id is new to state.orderGiftFoods is appended, while an
 * existing entry with that id has its quantity, weight and descriptions replaced. The updated list
 * is stored with reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.onFoodQuantityPanelSendGift(
    food: Food
) {
    val orderGiftFoods = state.orderGiftFoods.toMutableList()
    val foodIndex = orderGiftFoods.indexOfFirst {
        it.id == food.id
    }
    if (foodIndex == -1) {
        orderGiftFoods.add(food)
    } else {
        orderGiftFoods[foodIndex] = orderGiftFoods[foodIndex].copy(
            quantity = food.quantity,
            weight = food.weight,
            descriptions = food.descriptions
        )
    }
    reduce {
        state.copy(orderGiftFoods = orderGiftFoods)
    }
}
