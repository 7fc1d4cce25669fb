/*
 * Opens the quantity panel for a given food and leaves foodSelectedIndex as it was.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.showQuantityPanelFor(food: Food) {
    reduce {
        state.copy(
            isFoodQuantityPanelShown = true,
            foodForQuantityPanel = food,
        )
    }
}
