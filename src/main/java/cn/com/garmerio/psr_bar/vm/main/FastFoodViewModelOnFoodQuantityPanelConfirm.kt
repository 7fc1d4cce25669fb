/*
 * Applies the quantity, weight and descriptions confirmed in the quantity panel to one food, then
 * rebuilds the order summary. The food's position comes from state.pendingFoodIndex, which
 * showQuantityPanel sets. The food is updated in the visible foods list, in category 0 and in the
 * category it belongs to. Order foods, count and total are then derived from category 0. A single
 * reduce stores the result and resets pendingFoodIndex to -1.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.onFoodQuantityPanelConfirm(
    food: Food,
    model: FastFoodViewModel
) {
    // toMutableList copies only the list, not the category objects in it, so assigning foods on
    // newCategories entries also changes the categories that state.categories holds.
    val newCategories = state.categories.toMutableList()
    val newFoods = state.foods.toMutableList()
    // With category 0 active, the visible foods and category 0 share positions, so
    // pendingFoodIndex indexes both; allFoodsIndexes then gives the food's own category (x) and
    // slot (y).
    if (state.activeCategoryIndex == 0 && state.pendingFoodIndex != -1) {
        // modify the food in the first category
        newFoods[state.pendingFoodIndex] = newFoods[state.pendingFoodIndex].copy(
            quantity = food.quantity,
            weight = food.weight,
            descriptions = food.descriptions
        )
        val favoriteFoods = newCategories[0].foods.toMutableList()
        favoriteFoods[state.pendingFoodIndex] = favoriteFoods[state.pendingFoodIndex].copy(
            quantity = food.quantity,
            weight = food.weight,
            descriptions = food.descriptions
        )
        newCategories[0].foods = favoriteFoods

        // modify original food
        val originalFoods =
            newCategories[model.allFoodsIndexes[state.pendingFoodIndex].x].foods.toMutableList()
        originalFoods[model.allFoodsIndexes[state.pendingFoodIndex].y] = originalFoods[model.allFoodsIndexes[state.pendingFoodIndex].y].copy(
            quantity = food.quantity,
            weight = food.weight,
            descriptions = food.descriptions
        )
        newCategories[model.allFoodsIndexes[state.pendingFoodIndex].x].foods = originalFoods
    } else {
        // -1 means no visible position is pending, so the food is located in category 0 by its id
        // instead.
        if (state.pendingFoodIndex != -1) {
            newFoods[state.pendingFoodIndex] = newFoods[state.pendingFoodIndex].copy(
                quantity = food.quantity,
                weight = food.weight,
                descriptions = food.descriptions
            )
            // modify the first category
            val favoriteFoods = newCategories[0].foods.toMutableList()
            var fIndex = 0
            // fIndex keeps the last position whose id matches and stays 0 if none does.
            state.categories[0].foods.forEachIndexed { index, f ->
                if (f.id == newFoods[state.pendingFoodIndex].id) {
                    fIndex = index
                }
            }
            favoriteFoods[fIndex] = favoriteFoods[fIndex].copy(
                quantity = food.quantity,
                weight = food.weight,
                descriptions = food.descriptions
            )
            newCategories[0].foods = favoriteFoods

            // modify the active category
            val originFoods = newCategories[state.activeCategoryIndex].foods.toMutableList()
            // Outside category 0 the visible list is the active category's foods, so
            // pendingFoodIndex addresses that category directly.
            originFoods[state.pendingFoodIndex] = originFoods[state.pendingFoodIndex].copy(
                quantity = food.quantity,
                weight = food.weight,
                descriptions = food.descriptions
            )
            newCategories[state.activeCategoryIndex].foods = originFoods
        } else {
            // modify the first category
            val favoriteFoods = newCategories[0].foods.toMutableList()
            var fIndex = 0
            state.categories[0].foods.forEachIndexed { index, f ->
                if (f.id == food.id) fIndex = index
            }
            favoriteFoods[fIndex] = favoriteFoods[fIndex].copy(
                quantity = food.quantity,
                weight = food.weight,
                descriptions = food.descriptions
            )
            newCategories[0].foods = favoriteFoods
            if (state.activeCategoryIndex == 0) newFoods[fIndex] = favoriteFoods[fIndex]
            // fIndex is a category 0 position, so allFoodsIndexes maps it to the food's own
            // category and slot; the fields below are set on the existing Food object rather than
            // on a copy.
            val point = model.allFoodsIndexes[fIndex]
            newCategories[point.x].foods = newCategories[point.x].foods.toMutableList().apply {
                this[point.y].quantity = food.quantity
                this[point.y].weight = food.weight
                this[point.y].descriptions = food.descriptions
            }
        }
    }

    // Reads category 0 after the updates above, keeping only foods with a positive quantity or
    // weight.
    val orderFoods = state.categories[0].foods.filter { item ->
        item.quantity > 0 || item.weight > 0f
    }
    val orderQuantity = run {
        var quantity = 0
        orderFoods.forEach {
            // For example, foods with quantity 2 and 3 plus one food where is_particlable is true
            // give 2 + 3 + 1 = 6.
            quantity += if (it.is_particlable) 1 else it.quantity
        }
        quantity
    }
    val orderTotal = run {
        var total = 0.0
        orderFoods.forEach {
            // Price is multiplied by quantity plus weight, so price 10 with quantity 2 adds 20,
            // and price 8 with weight 1.5 adds 12.
            total += it.price.toDouble() * (it.quantity + it.weight)
        }
        total.toFloat()
    }
    // Order-wide descriptions are dropped once no food remains in the order.
    val orderDescriptions = if (orderFoods.isEmpty()) emptyList() else state.orderDescriptions
    reduce {
        state.copy(
            categories = newCategories,
            foods = newFoods,
            orderFoods = orderFoods,
            orderPrice = orderTotal,
            orderFoodCount = orderQuantity,
            pendingFoodIndex = -1,
            orderDescriptions = orderDescriptions
        )
    }
}
