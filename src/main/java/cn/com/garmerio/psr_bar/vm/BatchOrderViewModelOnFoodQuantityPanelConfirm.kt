/*
 * Applies a quantity, weight and descriptions confirmed on the food quantity panel to the batch
 * order state. The change is copied into the visible food list, into category 0 and into the
 * food's own category. The position comes from pendingFoodIndex, or from an id search in category
 * 0 when pendingFoodIndex is -1. model.allFoodsIndexes maps a category-0 position to an x/y pair
 * of category and position. The order lines and both totals are then rebuilt, and one reduce
 * stores them with pendingFoodIndex reset to -1.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.onFoodQuantityPanelConfirm(
    food: Food, model: BatchOrderViewModel
) {
    // toMutableList copies only the outer list, so assigning .foods below changes the same
    // category objects that state.categories holds.
    val newFoodsOnCategory = state.categories.toMutableList()
    val newFoodsOnActive = state.foods.toMutableList()

    // When category 0 is active, pendingFoodIndex is a position in state.foods, in
    // categories[0].foods and in allFoodsIndexes alike.
    if (state.activeCategoryIndex == 0) {
        newFoodsOnActive[state.pendingFoodIndex] = newFoodsOnActive[state.pendingFoodIndex].copy(
            quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
        )
        val newFoodsOnFullCategory = newFoodsOnCategory[0].foods.toMutableList()
        newFoodsOnFullCategory[state.pendingFoodIndex] =
            newFoodsOnFullCategory[state.pendingFoodIndex].copy(
                quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
            )
        newFoodsOnCategory[0].foods = newFoodsOnFullCategory

        // For example, if allFoodsIndexes[5] is (x=2, y=1), the food at position 1 of category 2
        // receives the same values.
        val fullXY = model.allFoodsIndexes[state.pendingFoodIndex]
        val newFoodsOnShortCategory = newFoodsOnCategory[fullXY.x].foods.toMutableList()
        newFoodsOnShortCategory[fullXY.y] = newFoodsOnShortCategory[fullXY.y].copy(
            quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
        )
        newFoodsOnCategory[fullXY.x].foods = newFoodsOnShortCategory
    } else {
        if (state.pendingFoodIndex != -1) {
            /**
             * pendingFoodIndex != -1, 且当前不在 全部 分类.
             */
            newFoodsOnActive[state.pendingFoodIndex] = newFoodsOnActive[state.pendingFoodIndex].copy(
                quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
            )

            val newFoodsOnFullCategory = newFoodsOnCategory[0].foods.toMutableList()
            var indexOnFullCategory = 0
            // The loop has no break, so the last matching id wins; if nothing matches, the index
            // stays 0 and the first food is updated.
            state.categories[0].foods.forEachIndexed { fullCategoryIndex, fullCategoryFood ->
                if (fullCategoryFood.id == newFoodsOnActive[state.pendingFoodIndex].id) {
                    indexOnFullCategory = fullCategoryIndex
                }
            }
            newFoodsOnFullCategory[indexOnFullCategory] =
                newFoodsOnFullCategory[indexOnFullCategory].copy(
                    quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
                )
            newFoodsOnCategory[0].foods = newFoodsOnFullCategory

            val newFoodsOnActiveCategory =
                newFoodsOnCategory[state.activeCategoryIndex].foods.toMutableList()
            // pendingFoodIndex is a position in the active category here, which is why it indexes
            // both state.foods and this category's list.
            newFoodsOnActiveCategory[state.pendingFoodIndex] =
                newFoodsOnActiveCategory[state.pendingFoodIndex].copy(
                    quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
                )
            newFoodsOnCategory[state.activeCategoryIndex].foods = newFoodsOnActiveCategory
        } else {
            /**
             * pendingFoodIndex == -1, 按 id 在 全部 分类中查找该菜品.
             */
            val newFoodsOnFullCategory = newFoodsOnCategory[0].foods.toMutableList()
            // As above, this index stays 0 when no food in category 0 has the given id.
            var fullIndex = 0
            state.categories[0].foods.forEachIndexed { fullCategoryIndex, fullCategoryFood ->
                if (fullCategoryFood.id == food.id) {
                    fullIndex = fullCategoryIndex
                }
            }
            newFoodsOnFullCategory[fullIndex] = newFoodsOnFullCategory[fullIndex].copy(
                quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
            )
            newFoodsOnCategory[0].foods = newFoodsOnFullCategory

            val fullXY = model.allFoodsIndexes[fullIndex]
            val newFoodsOnShortCategory = newFoodsOnCategory[fullXY.x].foods.toMutableList()
            // As in the other branches, the Food object is replaced with a copy, and the visible
            // list receives it too when the food's category is the active one.
            newFoodsOnShortCategory[fullXY.y] = newFoodsOnShortCategory[fullXY.y].copy(
                quantity = food.quantity, weight = food.weight, descriptions = food.descriptions
            )
            newFoodsOnCategory[fullXY.x].foods = newFoodsOnShortCategory
            if (fullXY.x == state.activeCategoryIndex) {
                newFoodsOnActive[fullXY.y] = newFoodsOnShortCategory[fullXY.y]
            }
        }
    }

    val newOrderSpecFoods = mutableListOf<Food>()
    // Order lines are the foods of category 0 that have a positive quantity or weight, in category
    // order.
    newFoodsOnCategory[0].foods.forEach {
        if (it.quantity > 0 || it.weight > 0) {
            newOrderSpecFoods.add(it)
        }
    }

    // The previous orderSpecFoods are appended after the rebuilt lines.
    newOrderSpecFoods.addAll(state.orderSpecFoods)

    var newTotalAmount = 0.0
    newOrderSpecFoods.forEach {
        // Quantity and weight are added to form the multiplier; price 12.5 with quantity 2 and
        // weight 0 adds 25.0.
        val quantity = (it.quantity + it.weight).toDouble()
        newTotalAmount += (it.price.toDouble() * quantity)
    }

    var newTotalQuantity = 0
    newOrderSpecFoods.forEach {
        // A particlable food counts as one item whatever its quantity, so quantities 3 (plain) and
        // 2 (particlable) total 4.
        if (it.is_particlable) {
            newTotalQuantity += 1
        } else {
            newTotalQuantity += it.quantity
        }
    }

    var newOrderDescriptions = state.orderDescriptions
    // Order-level descriptions are cleared once no order lines remain.
    if (newOrderSpecFoods.isEmpty()) {
        newOrderDescriptions = listOf()
    }

    reduce {
        state.copy(
            categories = newFoodsOnCategory,
            foods = newFoodsOnActive,
            orderFoods = newOrderSpecFoods,
            orderFoodCount = newTotalQuantity,
            orderPrice = newTotalAmount.toFloat(),
            pendingFoodIndex = -1,
            orderDescriptions = newOrderDescriptions
        )
    }
}
