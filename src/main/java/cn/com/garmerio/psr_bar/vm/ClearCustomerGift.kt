/*
 * Removes any applied customer gift so that the receivable, received and remaining prices equal
 * the order price, the change is "0" and the gift fields are empty.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun clearCustomerGift(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    // The order price is read once, so all three price fields get the same value.
    val price = syntax.state.orderPrice
    syntax.reduce {
        state.copy(
            payablePrice = price,
            incomingMoney = price,
            returnMoney = "0",
            customerGiftQueryResult = null,
            customerGiftCheckoutMessage = "",
            customerGiftDeductionAmount = 0.0,
            remainingAmountAfterGift = price
        )
    }
}
