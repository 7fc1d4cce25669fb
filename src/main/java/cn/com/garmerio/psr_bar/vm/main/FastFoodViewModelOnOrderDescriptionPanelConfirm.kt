/*
 * Replaces the order-wide descriptions with the list confirmed in the panel;
 * onFoodQuantityPanelConfirm clears them once the order has no foods.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.SimpleData
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.onOrderDescriptionPanelConfirm(
    simpleDescriptions: List<SimpleData>
) {
    reduce {
        state.copy(orderDescriptions = simpleDescriptions)
    }
}
