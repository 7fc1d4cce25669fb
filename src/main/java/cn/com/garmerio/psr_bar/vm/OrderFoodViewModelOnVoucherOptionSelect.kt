/*
 * Records the chosen voucher option ordinal unchecked; a rescan resets it to -1.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onVoucherOptionSelect(optionOrdinal: Int) {
    reduce { state.copy(voucherSelectedOptionIndex = optionOrdinal) }
}
