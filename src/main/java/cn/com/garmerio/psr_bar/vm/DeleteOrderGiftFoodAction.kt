/*
 * Removes the gift line at index and publishes the shorter list as state; an out-of-range index
 * throws.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.deleteOrderGiftFood(
    index: Int
) {
    val orderGiftFoods = state.orderGiftFoods.toMutableList()
    orderGiftFoods.removeAt(index)

    reduce {
        state.copy(
            orderGiftFoods = orderGiftFoods
        )
    }
}
