/*
 * On a long click, opens the spec panel for foods with specs and the quantity panel for the rest,
 * then sets longClickLock.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onFoodLongClick(
    index: Int,
    after: OrderFoodViewModel
) {
    if (state.foods[index].hasSpecs) {
        // 有规格：选规格面板
        after.showSpecPanel(index, true)
    } else {
        // 无规格：数量面板
        after.showQuantityPanel(index)
    }
    after.longClickLock = true
}
