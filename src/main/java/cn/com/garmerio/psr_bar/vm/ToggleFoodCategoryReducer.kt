/*
 * Selects a category and replaces the visible food list with that category's foods.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * index must be valid in state.categories.
 */
internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.toggleFoodCategoryReducer(
    index: Int
) {
    reduce {
        state.copy(
            activeCategoryIndex = index,
            foods = state.categories[index].foods
        )
    }
}
