/*
 * Stores the intent's remark text into state through Orbit's reduce, and other fields stay
 * unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Reducer for adjustment remark change intent.
 * Updates the adjustment remark in state.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceAdjustmentRemarkChange(
    intent: CustomerGiftContract.Intent
) = reduce {
    // Only OnAdjustmentRemarkChange intents are accepted, and any other intent throws at the cast.
    state.copy(adjustmentRemark = (intent as CustomerGiftContract.Intent.OnAdjustmentRemarkChange).value)
}
