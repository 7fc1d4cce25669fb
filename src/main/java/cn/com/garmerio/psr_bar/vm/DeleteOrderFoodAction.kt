/*
 * Deletes one order line from the batch order. A line with a chosen spec is removed from the view
 * model's spec list. Any other line is zeroed in the first category, in its source category and in
 * the flat food list, and then the totals are recomputed into state.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.deleteOrderFood(
    viewModel: BatchOrderViewModel,
    index: Int
) {
    val orderFood = state.orderFoods[index]

    // Spec lines are matched on both id and spec text, so other specs of the same food stay
    // ordered.
    if (orderFood.selected_spec_zh.isNotEmpty()) {
        val orderSpecFoods = state.orderSpecFoods.toMutableList()
        orderSpecFoods.removeAll { item: Food ->
            item.id == orderFood.id && item.selected_spec_zh == orderFood.selected_spec_zh
        }
        viewModel.setOrderSpecFoods(orderSpecFoods)
        return
    }

    val categories = state.categories.toMutableList()
    val foods = state.foods.toMutableList()
    val orderFoods = categories[0].foods.toMutableList()

    // Position of the deleted food in the first category (last match wins)
    var targetIndex = 0
    state.categories[0].foods.forEachIndexed { i, it ->
        if (it.id == state.orderFoods[index].id)
            targetIndex = i
    }

    // Zeroing instead of removing keeps slots aligned with allFoodsIndexes, whose x is a category
    // index and whose y is a position in that category's foods.
    orderFoods[targetIndex] = orderFoods[targetIndex].copy(quantity = 0, weight = 0f)
    categories[0].foods = orderFoods

    val allOrderFoods = categories[viewModel.allFoodsIndexes[targetIndex].x].foods.toMutableList()
    allOrderFoods[viewModel.allFoodsIndexes[targetIndex].y] =
        allOrderFoods[viewModel.allFoodsIndexes[targetIndex].y].copy(quantity = 0, weight = 0f)
    categories[viewModel.allFoodsIndexes[targetIndex].x].foods = allOrderFoods

    foods.forEachIndexed { i, food ->
        if (food.id == state.orderFoods[index].id)
            foods[i] = foods[i].copy(quantity = 0, weight = 0f)
    }

    // toMutableList copies only the list, so categories[0] is the same object that state holds.
    // This filter therefore already sees the zeroed entry.
    val newOrderFoods = state.categories[0].foods.filter { it.quantity > 0 || it.weight > 0 }
    val tmpAllOrderFoods = newOrderFoods + state.orderSpecFoods

    var totalPrice = 0.0
    // For example, price 12 with quantity 2 and weight 0 adds 24.
    tmpAllOrderFoods.map { item ->
        totalPrice += item.price.toDouble() * (item.quantity + item.weight)
    }

    var totalQuantity = 0
    // A particlable item counts once, whatever its quantity.
    tmpAllOrderFoods.map { item -> totalQuantity += if (item.is_particlable) 1 else item.quantity }

    reduce {
        state.copy(
            categories = categories,
            foods = foods,
            orderFoods = tmpAllOrderFoods,
            orderPrice = totalPrice.toFloat(),
            orderFoodCount = totalQuantity,
            pendingFoodIndex = -1,
            orderDescriptions = if (tmpAllOrderFoods.isEmpty()) listOf() else state.orderDescriptions
        )
    }
}
