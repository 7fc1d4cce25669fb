/*
 * Copies the amount text from a recharge-amount intent into state unchanged. No parsing or
 * validation happens here, so partial or empty input is stored as typed.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.Intent
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class RechargeAmountReducer(private val intent: Intent) : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        // Only Intent.OnRechargeAmountChange is accepted; any other Intent makes the cast throw
        // ClassCastException.
        reduce { state.copy(rechargeAmount = (intent as Intent.OnRechargeAmountChange).value) }
    }
}
