/*
 * Closes the food action sheet and drops its selected food in the same single update.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.dismissFoodActionSheet() {
    reduce {
        state.copy(isFoodActionSheetShown = false, foodActionSheetForDetail = null)
    }
}
