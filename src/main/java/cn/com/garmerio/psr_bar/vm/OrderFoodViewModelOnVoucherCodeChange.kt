/*
 * Stores the voucher code exactly as typed, without trimming or validation.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onVoucherCodeChange(text: String) {
    reduce { state.copy(voucherCodeInput = text) }
}
