/*
 * Draws the fast-food menu: FoodItem is one food cell (image, localized name, price and the
 * ordered amount), and foodsGridItems lays one FoodGridItem per food into a lazy grid, reporting
 * taps and long presses by grid index.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import coil3.compose.AsyncImage

/**
 * One food cell of width width. The badge shows what is ordered of the food: its weight for a
 * food sold by weight, otherwise its quantity plus specQuantity, the units ordered under its
 * specs; with nothing ordered there is no badge.
 */
@Composable
fun FoodItem(modifier: Modifier, width: Dp, food: Food, isRTL: Boolean, specQuantity: Int) {
    Box(modifier = modifier.width(width).background(OkColor.white), contentAlignment = Alignment.TopEnd) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AsyncImage(
                model = food.image,
                contentDescription = "",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().weight(1f).background(OkColor.grayLight5)
            )
            Text(
                text = if (isRTL) food.displayNameUg() else food.displayNameZh(),
                modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 4.dp),
                color = OkColor.grayDark3,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "¥" + food.price,
                modifier = Modifier.padding(bottom = 4.dp),
                color = OkColor.carrot,
                fontSize = 14.sp,
                fontFamily = dinFamily
            )
        }
        val amount = if (food.is_particlable) {
            if (food.weight > 0f) food.weight.toString() else ""
        } else {
            val count = food.quantity + specQuantity
            if (count > 0) count.toString() else ""
        }
        if (amount.isNotEmpty()) {
            Box(
                modifier = Modifier.padding(6.dp).size(28.dp).clip(CircleShape).background(OkColor.carrot),
                contentAlignment = Alignment.Center
            ) {
                Text(text = amount, color = OkColor.white, fontSize = 12.sp, fontFamily = dinFamily)
            }
        }
    }
}

/**
 * Grid content of the fast-food menu: one FoodGridItem per food, in the order of foods, each
 * reporting its own grid index.
 */
internal fun foodsGridItems(
    foods: List<Food>,
    modifier: Modifier,
    foodItemHeight: Int,
    clipShape: RoundedCornerShape,
    onFoodLongClick: (Int) -> Unit,
    onFoodClick: (Int) -> Unit,
    foodItemWidth: Int,
    isRTL: Boolean,
    specQuantityOf: (Int) -> Int,
    scope: LazyGridScope,
) {
    scope.itemsIndexed(foods) { index, food ->
        FoodGridItem(
            modifier,
            foodItemHeight,
            clipShape,
            onFoodLongClick,
            index,
            onFoodClick,
            foodItemWidth,
            food,
            isRTL,
            specQuantityOf,
        )
    }
}
