/*
 * Stores the plate number in checkout state exactly as passed. The copy replaces only that field,
 * so other checkout data stays unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun setPlateNumber(syntax: Syntax<State, SideEffect>, plateNumber: String) {
    syntax.reduce {
        state.copy(
            plateNumber = plateNumber
        )
    }
}
