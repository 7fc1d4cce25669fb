/*
 * Removes one line from the additional-order list. Indices below the count of ordered foods in the
 * first category refer to ordered foods, and higher indices address spec foods, which are removed
 * through the view model. An ordered food is dropped from additionalOrderFoods and reset to zero
 * quantity, zero weight and no descriptions wherever its id appears, both in the flat food list
 * and in every category. The change is then committed in one reduce.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.OrderFoodViewModelOnDeleteAdditionalOrderFood(
    index: Int,
    viewModel: OrderFoodViewModel,
) {
    // Counts the foods in the first category that have a quantity or a weight. For example, with 3
    // such foods, index 4 maps to spec index 1.
    val templateCount =
        state.categories[0].foods.count { it.quantity > 0 || it.weight > 0.0f }

    if (index >= templateCount) {
        val specBegin = templateCount
        // Indices past the ordered foods address the spec foods
        val updatedSpecDescs = state.orderSpecFoods.toMutableList()
        val specIndex = index - specBegin
        // A spec index outside the list is ignored and state is left unchanged.
        if (specIndex in updatedSpecDescs.indices) {
            updatedSpecDescs.removeAt(specIndex)
            viewModel.setOrderSpecFoods(updatedSpecDescs)
        }
        return
    }

    val deletedFoodId = state.additionalOrderFoods[index].id
    val updatedCategories = state.categories.toMutableList()
    val updatedFoods = state.foods.toMutableList()
    val updatedAdditionalOrderFoods = state.additionalOrderFoods.toMutableList()

    updatedAdditionalOrderFoods.removeAt(index)

    updatedFoods.indices.forEach { physicalIndex ->
        if (updatedFoods[physicalIndex].id == deletedFoodId) {
            updatedFoods[physicalIndex] = updatedFoods[physicalIndex].copy(
                quantity = 0,
                weight = 0.0f,
                descriptions = mutableListOf()
            )
        }
    }

    for (categoryIndex in updatedCategories.indices) {
        val foods = updatedCategories[categoryIndex].foods.toMutableList()
        foods.indices.forEach { physicalIndex ->
            if (foods[physicalIndex].id == deletedFoodId) {
                foods[physicalIndex] = foods[physicalIndex].copy(
                    quantity = 0,
                    weight = 0.0f,
                    descriptions = mutableListOf()
                )
            }
        }
        updatedCategories[categoryIndex].foods = foods
    }

    reduce {
        state.copy(
            foods = updatedFoods,
            categories = updatedCategories,
            additionalOrderFoods = updatedAdditionalOrderFoods
        )
    }
}
