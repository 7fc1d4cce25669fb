/*
 * Sets isClearDialogShown to true so the view can ask for confirmation before anything is cleared.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 显示清空对话框
 * 用于在执行清空操作前显示确认对话框
 */
class ShowClearDialogAction {
    /**
     * 执行显示清空对话框操作
     * 将状态设置为显示清空对话框模式
     *
     * @param syntax Orbit DSL的语法上下文
     */
    suspend operator fun invoke(syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>) {
        syntax.reduce {
            // Only the flag changes; no data is removed here.
            state.copy(
                isClearDialogShown = true
            )
        }
    }
}

/**
 * The order-food screen's counterpart (OrderFoodContract): sets isClearDialogShown to true to
 * request the clear-order confirmation; nothing here resets it.
 */
class OrderFoodShowClearDialogAction() {
    suspend operator fun invoke(syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        syntax.reduce {
            state.copy(
                isClearDialogShown = true
            )
        }
    }
}
