/*
 * Renders one line of an old order as a receipt-style OrderItem, forwarding edit and delete taps
 * with the same code.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.ui.screens.main.OrderItem

@Composable
internal fun LazyItemScope.OldOrderBodyEditDeleteItem(
    food: Food,
    isRTL: Boolean,
    onEdit: (selectedCode: Int) -> Unit,
    code: Int,
    onDelete: (selectedCode: Int) -> Unit,
) {
    // Both lambdas capture code, so edit and delete each report the value the caller passed, never
    // one taken from food.
    OrderItem(
        food = food,
        isRTL = isRTL,
        onEdit = { onEdit(code) },
        onDelete = { onDelete(code) },
        isForReceipt = true
    )
}
