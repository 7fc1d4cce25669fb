/*
 * Copies the remark text from a recharge-remark intent into state exactly as typed. Every other
 * field is left untouched.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.Intent
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal class RechargeRemarkReducer(private val intent: Intent) : Reducer {
    override suspend fun Syntax<State, SideEffect>.invoke() {
        // Only Intent.OnRechargeRemarkChange is accepted; any other Intent makes the cast throw
        // ClassCastException.
        reduce { state.copy(rechargeRemark = (intent as Intent.OnRechargeRemarkChange).value) }
    }
}
