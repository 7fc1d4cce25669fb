/*
 * Renders one gift line of an old order as a receipt-style GiftItem.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.screens.main.GiftItem

@Composable
internal fun LazyItemScope.OldOrderBodyGiftItem(
    food: Food,
    isRTL: Boolean,
    onGiftDelete: (code: Int) -> Unit,
    index: Int
) {
    // The delete lambda captures index, so onGiftDelete receives the position passed in, not a
    // value read from food.
    GiftItem(
        food = food,
        isRTL = isRTL,
        onDelete = {
            onGiftDelete(index)
        },
        isForReceipt = true
    )
}
