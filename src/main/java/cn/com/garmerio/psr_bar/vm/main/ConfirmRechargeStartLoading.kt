/*
 * Sets isLoading to true on a copy of the customer gift state, keeping every other field.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.startConfirmRechargeLoading() {
    reduce { state.copy(isLoading = true) }
}
