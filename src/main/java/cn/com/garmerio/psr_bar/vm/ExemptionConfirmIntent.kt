/*
 * Applies a flat exemption to the order price, takes the customer's gift deduction off the rest,
 * and closes the exemption dialog.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.exemptionConfirm(exemptionAmount: Double) {
    reduce {
        // Non-numeric orderPrice counts as 0.
        val deductionAmount = (state.orderPrice.toDoubleOrNull() ?: 0.0) - exemptionAmount
        val payablePrice = deductionAmount.coerceAtLeast(0.0)
        // Amount left after the customer's gift deduction, never below zero
        val actualPayment = (payablePrice - state.customerGiftDeductionAmount).coerceAtLeast(0.0)
            .to2Decimal().removeTail()
        // Example: orderPrice "100", exemption 30, gift 20 gives 50 for the three payment
        // fields.
        state.copy(
            payablePrice = actualPayment,
            incomingMoney = actualPayment,
            isExemptionsPanelShown = false,
            exemptionAmount = exemptionAmount,
            remainingAmountAfterGift = actualPayment
        )
    }
}
