/*
 * Hides the clear-order dialog by setting isClearDialogShown to false in one reduce; every other
 * state field keeps its value.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 隐藏清空订单对话框
     */
    internal suspend fun Syntax<State, SideEffect>.dismissClearOrderDialog() {
        reduce {
            state.copy(
                isClearDialogShown = false,
            )
        }

    }
