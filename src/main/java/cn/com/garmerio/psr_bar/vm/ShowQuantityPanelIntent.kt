/*
 * Opens the quantity panel for a food, setting the flag and quantityFood in one reduce.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

internal suspend inline fun Syntax<MainContract.State, MainContract.SideEffect>.showQuantityPanel(food: Food) {
    reduce {
        state.copy(
            displayQuantityPanel = true,
            quantityFood = food,
        )
    }
}
