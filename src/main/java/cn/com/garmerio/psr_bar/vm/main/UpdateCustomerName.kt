/*
 * Copies the value of an OnNewCustomerNameChange intent into newCustomerName; any other intent type
 * makes the cast throw.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.updateCustomerName(
    intent: CustomerGiftContract.Intent
) {
    reduce {
        state.copy(
            newCustomerName = (intent as CustomerGiftContract.Intent.OnNewCustomerNameChange).value
        )
    }
}
