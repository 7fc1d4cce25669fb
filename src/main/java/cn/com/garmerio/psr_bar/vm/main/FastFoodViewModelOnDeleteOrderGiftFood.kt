/*
 * Removes the gift food at the given index by copying the list and reducing a new state; an
 * out-of-range index throws.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<FastFoodContract.State, FastFoodContract.SideEffect>.onDeleteOrderGiftFood(index: Int) {
    val mutableList = state.orderGiftFoods.toMutableList()
    mutableList.removeAt(index)
    reduce {
        state.copy(orderGiftFoods = mutableList)
    }
}
