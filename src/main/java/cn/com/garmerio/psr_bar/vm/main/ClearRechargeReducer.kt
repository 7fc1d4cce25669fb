/*
 * Opens the confirmation dialog at its first step. It empties the confirmation input and remark,
 * so each confirmation starts fresh rather than from leftover text.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class ClearRechargeReducer : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        reduce {
            state.copy(
                isAdjustDialogShown = true,
                adjustmentType = 1,
                adjustmentAmount = "",
                adjustmentRemark = ""
            )
        }
    }
}
