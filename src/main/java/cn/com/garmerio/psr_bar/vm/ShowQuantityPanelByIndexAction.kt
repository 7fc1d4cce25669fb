/*
 * Opens the quantity panel for the food at a given position in state.foods, storing both the food
 * and its index.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 通过索引显示数量面板
 * 根据列表索引打开指定菜品的数量设置面板
 *
 * @property index 菜品在列表中的索引
 */
class ShowQuantityPanelByIndexAction(private val index: Int) {
    /**
     * 执行按索引显示数量面板操作
     * 根据索引获取对应的菜品对象并打开数量设置面板
     *
     * @param syntax Orbit DSL的语法上下文
     */
    suspend operator fun invoke(syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>) {
        syntax.reduce {
            // The index is read against the current foods list. An index out of range throws
            // inside reduce.
            state.copy(
                isFoodQuantityPanelShown = true,
                foodForQuantityPanel = state.foods[index],
                pendingFoodIndex = index
            )
        }
    }
}
