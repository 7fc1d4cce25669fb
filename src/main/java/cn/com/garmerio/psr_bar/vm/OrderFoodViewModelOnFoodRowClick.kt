/*
 * Opens the detail panel for one detail row of the active order, and does nothing when either
 * index is out of range.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onFoodRowClick(index: Int) {
    val detailInfo = state.orders.getOrNull(state.activeOrderIndex)?.details?.getOrNull(index)
        ?: return

    reduce {
        state.copy(
            isFoodActionSheetShown = true,
            foodActionSheetForDetail = detailInfo
        )
    }
}
