/*
 * Closes the food panel by setting isFoodQuantityPanelShown to false in one reduce; the rest of the
 * state stays unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 关闭商品面板
     */
    internal suspend fun Syntax<State, SideEffect>.dismissFoodQuantityPanel() {
        reduce {
            state.copy(
                isFoodQuantityPanelShown = false,
            )
        }

    }
