/*
 * Copies the value of an OnNewTotalAmountChange intent into newTotalAmount; any other intent type
 * makes the cast throw.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.updateTotalAmount(
    intent: CustomerGiftContract.Intent
) {
    reduce {
        state.copy(
            newTotalAmount = (intent as CustomerGiftContract.Intent.OnNewTotalAmountChange).value,
        )
    }
}
