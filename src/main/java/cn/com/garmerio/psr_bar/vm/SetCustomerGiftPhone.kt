/*
 * Saves the phone number given for a customer gift into checkout state exactly as passed, with no
 * trimming or checking.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun setCustomerGiftPhone(syntax: Syntax<State, SideEffect>, phone: String) {
    syntax.reduce {
        state.copy(customerGiftPhone = phone)
    }
}
