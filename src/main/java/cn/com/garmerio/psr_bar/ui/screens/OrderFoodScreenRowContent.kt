/*
 * Places the food panel in a row, insets it by language direction, and sends every search,
 * category, tap and long-press callback to the view model as an intent.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.com.garmerio.psr_bar.vm.OrderFoodContract
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel

@Composable
internal fun RowScope.OrderFoodScreenRowContent(
    isRTL: Boolean,
    state: OrderFoodContract.State,
    viewModel: OrderFoodViewModel
) {
    // When isRTL is true, the caller provides Rtl direction, so start means the right edge. Either
    // way the right side gets 32dp and the left side none. weight(1f) takes the row width left
    // after the siblings are measured.
    FoodPanel(
        modifier = Modifier
            .padding(
                start = if (isRTL) 32.dp else 0.dp,
                top = if (isRTL) 32.dp else 32.dp,
                end = if (isRTL) 0.dp else 32.dp,
                bottom = 32.dp
            )
            .weight(1f),
        state = state,
        isRTL = isRTL,
        onFoodCategoryClick = { viewModel.setIntent(OrderFoodContract.Intent.ToggleFoodCategory(it)) },
        onFoodClick = { viewModel.setIntent(OrderFoodContract.Intent.OnFoodClick(it)) },
        onFoodLongClick = { viewModel.setIntent(OrderFoodContract.Intent.OnFoodLongClick(it)) },
        onSearch = { viewModel.setIntent(OrderFoodContract.Intent.SearchFood(it)) }
    )
}
