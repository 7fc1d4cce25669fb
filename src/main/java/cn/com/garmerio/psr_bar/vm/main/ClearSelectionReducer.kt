/*
 * Closes the adjust dialog. It leaves adjustmentType and the typed input
 * alone, because ClearRechargeReducer resets them when the dialog reopens.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class ClearSelectionReducer : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        reduce {
            state.copy(
                isAdjustDialogShown = false,
            )
        }
    }
}
