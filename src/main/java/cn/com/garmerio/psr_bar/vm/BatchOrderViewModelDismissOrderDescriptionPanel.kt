/*
 * Hides the order description panel by setting isOrderDescriptionPanelShown to false in one reduce;
 * all other state fields stay as they were.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 隐藏订单描述对话框
     */
    internal suspend fun Syntax<State, SideEffect>.dismissOrderDescriptionPanel() {
        reduce {
            state.copy(
                isOrderDescriptionPanelShown = false,
            )
        }

    }
