/*
 * Stores the per-use limit text from an intent in state. It overwrites the prefill that
 * SelectedGiftLimitReducer set when the recharge dialog opened.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.Intent
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class RechargePerUseLimitReducer(private val intent: Intent) : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        reduce {
            state.copy(
                rechargePerUseLimit = (intent as Intent.OnRechargePerUseLimitChange).value
            )
        }
    }
}
