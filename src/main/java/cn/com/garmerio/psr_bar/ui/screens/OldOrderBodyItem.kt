/*
 * Draws one detail of a placed order with OldOrderItem, wiring the return, urge and row-click
 * actions to the item's index.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.ui.screens.main.OldOrderItem

// List item content for one detail of an already placed order.
internal class OldOrderBodyItem(
    private val orderFood: OrderDetail,
    private val isRTL: Boolean,
    private val onReturn: (Int) -> Unit,
    private val index: Int,
    private val onUrge: (Int) -> Unit,
    private val onRowClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // All three callbacks share the same captured index, so with index 4 returning, urging or
        // clicking the row each report 4.
        OldOrderItem(orderFood, isRTL, { onReturn(index) }, { onUrge(index) }, { onRowClick(index) })
    }
}
