/*
 * Opens the recharge dialog for the selected gift and clears the amount and remark, so values
 * typed in an earlier dialog do not carry over.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class SelectedGiftLimitReducer : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        // Read before reduce, so the prefill uses whichever gift is selected when this runs. With
        // no selected gift, the chain below ends in "50".
        val gift = state.selectedGift
        reduce {
            state.copy(
                isRechargeDialogShown = true,
                rechargeAmount = "",
                // Prefill with the gift's own per-use limit when it is positive, otherwise 50
                rechargePerUseLimit = gift?.per_use_limit?.takeIf { it > 0 }?.toInt()?.toString() ?: "50",
                rechargeRemark = ""
            )
        }
    }
}
