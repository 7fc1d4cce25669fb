/*
 * The menu's food grid: a lazy grid of fixed-size FoodItem cells filled by FoodsGridContent, with
 * taps and long presses reported by the index of the food in foods.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.data.Food

/**
 * getFoodQuantity gives, for a food id, the units ordered under that food's specs; the cell adds
 * it to the food's own quantity in its badge.
 */
@Composable
fun Foods(
    modifier: Modifier,
    foods: List<Food>,
    isRtl: Boolean,
    onFoodClick: (Int) -> Unit,
    onFoodLongClick: (Int) -> Unit,
    getFoodQuantity: (Int) -> Int,
) {
    val foodItemWidth = 160
    val foodItemHeight = 200
    LazyVerticalGrid(
        GridCells.FixedSize(foodItemWidth.dp),
        modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        FoodsGridContent(
            foods,
            Modifier,
            foodItemHeight,
            RoundedCornerShape(8.dp),
            onFoodLongClick,
            onFoodClick,
            foodItemWidth,
            isRtl,
            getFoodQuantity,
        )(this)
    }
}
