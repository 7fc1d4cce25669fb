/*
 * Bundles the food grid's list, sizing, shape, RTL flag and callbacks into one function object.
 * When given a LazyGridScope, it hands them with that scope to foodsGridItems.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier

import cn.com.garmerio.psr_bar.data.Food

class FoodsGridContent(
    val foods: List<Food>,
    val modifier: Modifier,
    val foodItemHeight: Int,
    val clipShape: RoundedCornerShape,
    val onFoodLongClick: (Int) -> Unit,
    val onFoodClick: (Int) -> Unit,
    val foodItemWidth: Int,
    val isRTL: Boolean,
    val specQuantityOf: (Int) -> Int,
) : (LazyGridScope) -> Unit {

    /**
     * Each call passes the same captured values in the callee's parameter order, with the scope
     * last. No field changes between calls.
     */
    override fun invoke(scope: LazyGridScope) {
        foodsGridItems(
            foods,
            modifier,
            foodItemHeight,
            clipShape,
            onFoodLongClick,
            onFoodClick,
            foodItemWidth,
            isRTL,
            specQuantityOf,
            scope,
        )
    }
}
