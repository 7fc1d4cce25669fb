/*
 * One reduce call clears the gift inputs and turns on isCreateDialogShown.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Shows the form with its input fields reset to their initial values.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceResetForm() = reduce {
    // newPerUseLimit restarts at "50", while the other text fields become empty strings.
    state.copy(
        isCreateDialogShown = true,
        newPhone = "",
        newCustomerName = "",
        newTotalAmount = "",
        newPerUseLimit = "50",
        newRemark = ""
    )
}
