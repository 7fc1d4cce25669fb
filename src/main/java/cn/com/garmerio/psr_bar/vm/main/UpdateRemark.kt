/*
 * Copies the value of an OnNewRemarkChange intent into newRemark; any other intent type makes the
 * cast throw.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.updateRemark(
    intent: CustomerGiftContract.Intent
) {
    reduce{
         state.copy(
            newRemark = (intent as CustomerGiftContract.Intent.OnNewRemarkChange).value,
        )
    }
}
