/*
 * Renders one food of the new order as an OrderItem, binding its list index into the edit and
 * delete callbacks.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.screens.main.OrderItem

// List item content for one food of the new order; callbacks receive the item's index.
internal class NewOrderBodyItem(
    private val orderFood: Food,
    private val isRTL: Boolean,
    private val onEdit: (Int) -> Unit,
    private val index: Int,
    private val onDelete: (Int) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each wrapper calls back with the captured index, so for index 2 a delete tap calls
        // onDelete(2).
        OrderItem(orderFood, isRTL, { onEdit(index) }, { onDelete(index) })
    }
}
