/*
 * Removes one line from the order list, whose indexes list the picked normal foods of category 0
 * first and then the spec foods. A normal food has its quantity, weight and descriptions cleared in
 * category 0, in its home category and in the flat food list, and the totals are then rebuilt. A
 * spec food is taken out of its own list, and the lines and totals are rebuilt without it.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onDeleteOrderFood(
    index: Int,
    after: OrderFoodViewModel
) {
    // These are the foods with a quantity or a weight in category 0; their count splits the index
    // between the two branches.
    val normalFoods = state.categories[0].foods.filter { ((it.quantity > 0) or (it.weight > 0)) }
    if (index < normalFoods.size) { // 需要在分类里减掉已选数量
        val allFoodCategories = state.categories.toMutableList()
        val foods = state.foods.toMutableList()

        // category_0
        val theFoods = allFoodCategories[0].foods.toMutableList()
        // 之前点过这个菜品（取最后一个匹配项，未找到时为 0）
        val theFoodIndex = state.categories[0].foods.indexOfLast { it.id == state.orderFoods[index].id }.coerceAtLeast(0)
        theFoods[theFoodIndex] = theFoods[theFoodIndex].copy(
            quantity = 0,
            weight = 0.0f,
            descriptions = mutableListOf()
        )
        allFoodCategories[0].foods = theFoods

        // The position found in category 0 maps through allFoodsIndexes to x, the home category,
        // and y, the food's slot in that category, so the same dish is cleared there as well.
        val allFoodsIndex = after.allFoodsIndexes[theFoodIndex]
        val destFoods = allFoodCategories[allFoodsIndex.x].foods.toMutableList()
        destFoods[allFoodsIndex.y] = destFoods[allFoodsIndex.y].copy(
            quantity = 0,
            weight = 0.0f,
            descriptions = mutableListOf()
        )
        allFoodCategories[allFoodsIndex.x].foods = destFoods

        foods.forEachIndexed { i, foodItem ->
            if (foodItem.id == state.orderFoods[index].id) { // 之前点过这个菜品
                foods[i] = foods[i].copy(
                    quantity = 0,
                    weight = 0.0f,
                    descriptions = mutableListOf()
                )
            }
        }

        // The list copy above is shallow, so the assignment at category 0 changed the category
        // object that state shares, and this filter already leaves out the cleared food.
        val displayFoods = state.categories[0].foods.filter { ((it.quantity > 0) or (it.weight > 0)) } + state.orderSpecFoods
        // Each particlable food counts once, whatever its weight. For example, one particlable
        // food weighing 0.5 and one food with quantity 3 give a count of 4.
        val displayCount = displayFoods.sumOf { food ->
            if (food.is_particlable) 1 else food.quantity
        }

        val orderDescriptions = if (displayFoods.isEmpty()) {
            emptyList()
        } else {
            state.orderDescriptions
        }

        // For example, a price of 10 with quantity 2 and weight 0 adds 20 to the total.
        val totalAmount = displayFoods.sumOf { it.price.toDouble() * (it.quantity + it.weight) }.toFloat()
        reduce {
            state.copy(
                foods = foods,
                categories = allFoodCategories,
                orderFoods = displayFoods,
                orderFoodCount = displayCount,
                pendingFoodIndex = -1,
                orderPrice = totalAmount,
                orderDescriptions = orderDescriptions
            )
        }
    } else { // 规格菜品
        val orderSpecFoods = state.orderSpecFoods.toMutableList()
        try {
            // With 3 normal foods, index 4 removes spec food 1; an index out of range leaves
            // everything as it was.
            orderSpecFoods.removeAt(index - normalFoods.size)

            after.setOrderSpecFoods(orderSpecFoods)
        } catch (_: IndexOutOfBoundsException) {
        }
    }
}
