/*
 * Opens the quantity panel for a food passed in directly rather than looked up by position.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Food
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 为指定菜品显示数量面板
 * 打开数量设置面板并选择指定菜品
 *
 * @property food 要设置数量的菜品对象
 */
class ShowQuantityPanelForFoodAction(private val food: Food) {
    /**
     * 执行显示菜品数量面板操作
     * 将指定菜品设置为选中菜品并打开数量面板
     *
     * @param syntax Orbit DSL的语法上下文
     */
    suspend operator fun invoke(syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>) {
        syntax.reduce {
            // An index of -1 marks that the food was not picked by its position in state.foods,
            // unlike the index-based action.
            state.copy(
                isFoodQuantityPanelShown = true,
                foodForQuantityPanel = food,
                pendingFoodIndex = -1 // 非按索引选择
            )
        }
    }
}
