/*
 * Draws one food cell: FoodItem inside a fixed-height, rounded, clickable modifier, with taps and
 * long presses reported by the cell's grid index.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import cn.com.garmerio.psr_bar.data.Food

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyGridItemScope.FoodGridItem(
    modifier: Modifier,
    foodItemHeight: Int,
    clipShape: RoundedCornerShape,
    onFoodLongClick: (Int) -> Unit,
    index: Int,
    onFoodClick: (Int) -> Unit,
    foodItemWidth: Int,
    food: Food,
    isRTL: Boolean,
    specQuantityOf: (Int) -> Int,
) {
    // Clip comes before combinedClickable so the press ripple stays inside the rounded shape. A
    // foodItemHeight of 120 gives 120.dp. The spec quantity is looked up by food.id, while both
    // click callbacks receive the grid index instead.
    FoodItem(
        modifier
            .height(foodItemHeight.dp)
            .clip(clipShape)
            .combinedClickable(
                onLongClick = { onFoodLongClick(index) },
                onClick = { onFoodClick(index) },
            ),
        foodItemWidth.dp,
        food,
        isRTL,
        specQuantityOf(food.id),
    )
}
