/*
 * On a long press, a spec food opens the spec panel for editing and any other food opens the
 * quantity panel; either way longClickLock is set.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.onFoodLongClick(
    viewModel: BatchOrderViewModel,
    index: Int
) {
    // 规格菜品直接打开规格面板编辑
    if (state.foods[index].hasSpecs) {
        viewModel.showSpecPanel(index, true)
        viewModel.longClickLock = true
        return
    }

    // 修改数量
    viewModel.showQuantityPanel(index)
    viewModel.longClickLock = true
}
