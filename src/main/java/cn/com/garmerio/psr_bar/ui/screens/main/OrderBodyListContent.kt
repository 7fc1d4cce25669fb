/*
 * Holds the order and gift lists with their index-based callbacks. When invoked with a
 * LazyListScope, it passes them and the scope to orderBodyItems.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.lazy.LazyListScope

import cn.com.garmerio.psr_bar.data.Food

class OrderBodyListContent(
    val orderFoods: List<Food>,
    val orderGiftFoods: List<Food>,
    val isRTL: Boolean,
    val onEdit: (Int) -> Unit,
    val onDelete: (Int) -> Unit,
    val onGiftDelete: (Int) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        orderBodyItems(orderFoods, orderGiftFoods, isRTL, onEdit, onDelete, onGiftDelete, scope)
    }
}
