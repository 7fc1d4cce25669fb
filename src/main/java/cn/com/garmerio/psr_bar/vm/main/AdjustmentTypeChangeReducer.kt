/*
 * Writes the chosen adjustment type into state through Orbit's reduce.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Reducer for adjustment type change intent.
 * Updates the adjustment type in state.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceAdjustmentTypeChange(
    intent: CustomerGiftContract.Intent
) = reduce {
    // The unchecked cast throws ClassCastException for any other intent type.
    state.copy(adjustmentType = (intent as CustomerGiftContract.Intent.OnAdjustmentTypeChange).type)
}
