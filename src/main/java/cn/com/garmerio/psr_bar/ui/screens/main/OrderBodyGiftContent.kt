/*
 * Renders one gift row via GiftItem, binding this row's index into the delete callback it
 * receives.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.data.Food

@Composable
internal fun LazyItemScope.OrderBodyGiftContent(
    orderGiftFood: Food,
    isRTL: Boolean,
    onGiftDelete: (Int) -> Unit,
    index: Int,
) {
    GiftItem(orderGiftFood, isRTL, { onGiftDelete(index) })
}
