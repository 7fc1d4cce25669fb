/*
 * Hides the spec panel and clears specPanelFood together in one reduce, so closing the panel never
 * leaves the previously chosen food selected.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.BatchOrderContract.SideEffect
import cn.com.garmerio.psr_bar.vm.BatchOrderContract.State
import org.orbitmvi.orbit.syntax.Syntax

    /**
     * 隐藏商品规格面板
     */
    internal suspend fun Syntax<State, SideEffect>.dismissSpecPanel() {
        reduce {
            state.copy(
                isSpecPanelShown = false,
                specPanelFood = null,
            )
        }
    }
