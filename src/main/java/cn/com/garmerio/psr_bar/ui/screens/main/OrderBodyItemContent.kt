/*
 * Renders one order row via OrderItem. It binds this row's index into the edit and delete
 * callbacks, so OrderItem gets no-argument lambdas.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.data.Food

@Composable
internal fun LazyItemScope.OrderBodyItemContent(
    orderFood: Food,
    isRTL: Boolean,
    onEdit: (Int) -> Unit,
    index: Int,
    onDelete: (Int) -> Unit,
) {
    OrderItem(orderFood, isRTL, { onEdit(index) }, { onDelete(index) })
}
