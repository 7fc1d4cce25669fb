/*
 * The menu side of the ordering screen: FoodPanel shows the search field, the category tabs and
 * the food grid from OrderFoodContract.State and reports every action through its callbacks;
 * BatchLockedBanner is the strip shown over the screen while the table holds an unpaid batch order.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.components.LoadingIndicator
import cn.com.garmerio.psr_bar.ui.screens.main.FoodCategory
import cn.com.garmerio.psr_bar.ui.screens.main.Foods
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.OrderFoodContract

/**
 * Clicks and long clicks send the index into state.foods, category taps the index into
 * state.categories, and every change of the search text is sent as the new keyword. A loading
 * indicator fills the grid's slot until isFoodsShown is true.
 */
@Composable
fun FoodPanel(
    modifier: Modifier,
    state: OrderFoodContract.State,
    isRTL: Boolean,
    onFoodCategoryClick: (Int) -> Unit,
    onFoodClick: (Int) -> Unit,
    onFoodLongClick: (Int) -> Unit,
    onSearch: (String) -> Unit,
) {
    Column(modifier) {
        OutlinedTextField(
            value = state.foodKeyword,
            onValueChange = onSearch,
            placeholder = { Text(stringResource(R.string.food_search_hint)) },
            leadingIcon = { Icon(painterResource(R.drawable.ic_search), contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(16.dp))
        FoodCategory(
            categories = state.categories,
            activeIndex = state.activeCategoryIndex,
            isRtl = isRTL,
            onClick = onFoodCategoryClick
        )
        Spacer(Modifier.height(16.dp))
        if (state.isFoodsShown) {
            if (state.foodKeyword.isNotEmpty() && state.foods.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.food_search_empty), color = OkColor.grayLight1)
                }
            } else {
                Foods(
                    modifier = Modifier.weight(1f),
                    foods = state.foods,
                    isRtl = isRTL,
                    onFoodClick = onFoodClick,
                    onFoodLongClick = onFoodLongClick,
                    getFoodQuantity = { id ->
                        state.orderSpecFoods.filter { spec -> spec.id == id }.sumOf { f -> f.quantity }
                    }
                )
            }
        } else {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                LoadingIndicator(48.dp)
            }
        }
    }
}

/**
 * A full-width strip with the lock icon and the batch-order label.
 */
@Composable
fun BatchLockedBanner() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(OkColor.carrot)
            .padding(horizontal = 32.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_lock),
            contentDescription = null,
            tint = OkColor.white,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(text = stringResource(R.string.batch_order), color = OkColor.white, fontSize = 14.sp)
    }
}
