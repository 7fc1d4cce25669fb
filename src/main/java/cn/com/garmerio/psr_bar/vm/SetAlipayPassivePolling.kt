/*
 * Stores whether Alipay payment is polled passively. The copy replaces only that flag and leaves
 * the rest of checkout state as it was.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun setAlipayPassivePolling(syntax: Syntax<State, SideEffect>, isPassivePolling: Boolean) {
    syntax.reduce {
        state.copy(isAlipayPassivePolling = isPassivePolling)
    }
}
