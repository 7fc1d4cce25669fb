/*
 * Closes the recharge dialog. The amount, limit and remark stay in
 * state until SelectedGiftLimitReducer resets them on the next open.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class ResetReducer : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        reduce {
            state.copy(
                isRechargeDialogShown = false,
            )
        }
    }
}
