/*
 * Lays out the order screen as a rounded gray card. The card holds an optional batch-locked banner
 * above a row with the side panel and the food panel. State flows down to both panels, and every
 * user action goes back to the view model as an intent through setIntent.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.OrderFoodContract
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel

@Composable
internal fun OrderFoodScreenColumnContent(
    state: OrderFoodContract.State,
    viewModel: OrderFoodViewModel,
    isRTL: Boolean
) {
    // Clip comes before background so the gray fill gets the 32dp corners. System bar padding
    // comes after background so the gray runs under the bars while the children are inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(32.dp))
            .background(OkColor.grayLight4)
            .systemBarsPadding()
    ) {
        // The banner is measured first, so the row below fills only the height that remains.
        if (state.isBatchLocked) {
            BatchLockedBanner()
        }
        Row(modifier = Modifier.fillMaxSize()) {
            SidePanel(
                viewModel = viewModel,
                isRTL = isRTL,
                onEditOrderFood = { viewModel.setIntent(OrderFoodContract.Intent.OnEditOrderFood(it)) },
                onDeleteOrderFood = { viewModel.setIntent(OrderFoodContract.Intent.OnDeleteOrderFood(it)) },
                onDeleteOrderGiftFood = { viewModel.setIntent(OrderFoodContract.Intent.OnDeleteOrderGiftFood(it)) },
                onReturnOrderFood = { viewModel.setIntent(OrderFoodContract.Intent.OnReturnOrderFood(it)) },
                onUrgeOrderFood = { viewModel.setIntent(OrderFoodContract.Intent.OnUrgeOrderFood(it)) },
                onFoodRowClick = { viewModel.setIntent(OrderFoodContract.Intent.OnFoodRowClick(it)) },
                onEditAdditionalOrderFood = { index -> viewModel.setIntent(OrderFoodContract.Intent.OnEditAdditionalOrderFood(index)) },
                onDeleteAdditionalOrderFood = { index -> viewModel.setIntent(OrderFoodContract.Intent.OnDeleteAdditionalOrderFood(index)) },
                state = state
            )

            // The food panel is laid out in the direction of the current language
            CompositionLocalProvider(
                LocalLayoutDirection provides if (isRTL) LayoutDirection.Rtl else LayoutDirection.Ltr
            ) {
                // Only this subtree sees the provided direction. The enclosing Row keeps the outer
                // direction, so the side panel's position does not flip with isRTL.
                OrderFoodScreenRowContent(
                    isRTL = isRTL,
                    state = state,
                    viewModel = viewModel
                )
            }
        }
    }
}
