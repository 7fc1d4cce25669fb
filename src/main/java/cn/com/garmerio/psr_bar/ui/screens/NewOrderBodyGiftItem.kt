/*
 * Renders one gift of the new order through GiftItem, with a delete action tied to its position.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.screens.main.GiftItem

// List item content for one gift of the new order.
internal class NewOrderBodyGiftItem(
    private val orderGiftFood: Food,
    private val isRTL: Boolean,
    private val onGiftDelete: (Int) -> Unit,
    private val index: Int
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The lambda closes over index, so a tap on the third gift (index 2) calls
        // onGiftDelete(2).
        GiftItem(orderGiftFood, isRTL, { onGiftDelete(index) })
    }
}
