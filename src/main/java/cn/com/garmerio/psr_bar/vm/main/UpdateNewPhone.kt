/*
 * Copies the value of an OnNewPhoneChange intent into newPhone; any other intent type makes the
 * cast throw.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.updateNewPhone(
    intent: CustomerGiftContract.Intent
) {
    reduce {
        state.copy(
            newPhone = (intent as CustomerGiftContract.Intent.OnNewPhoneChange).value,
        )
    }
}
