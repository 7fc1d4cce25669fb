/*
 * Draws one shift-history row for a list index by reading that item from items and passing it to
 * ShiftHistoryCard.
 */
package cn.com.garmerio.psr_bar.ui.screens.main.statistic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.network.api.ShiftBillReply

class ShiftHistoryItemContent(
    private val items: List<Any?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a ShiftBillReply, or this cast throws ClassCastException.
        val shiftBill = items[index] as ShiftBillReply
        ShiftHistoryCard(shiftBill)
    }
}
