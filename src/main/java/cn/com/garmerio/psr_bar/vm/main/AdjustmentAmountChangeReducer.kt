/*
 * Stores the intent's amount value into state through Orbit's reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Reducer for adjustment amount change intent.
 * Updates the adjustment amount in state.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceAdjustmentAmountChange(
    intent: CustomerGiftContract.Intent
) = reduce {
    // Callers must pass OnAdjustmentAmountChange, because any other intent fails the cast.
    state.copy(adjustmentAmount = (intent as CustomerGiftContract.Intent.OnAdjustmentAmountChange).value)
}
