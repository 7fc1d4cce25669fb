/*
 * Fills the checkout price fields from a loaded order with its details. On success, the order's
 * total is formatted once, and that same string is written to the total, remaining, currency and
 * pay amounts. Failed results have no else branch, so they leave the state unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class CheckoutOrderCollector(private val syntax: Syntax<State, SideEffect>) :
    FlowCollector<Result<Order.WithDetails>> {
    override suspend fun emit(value: Result<Order.WithDetails>) {
        if (value.isSuccess) {
            // A null total_price is treated as 0.0 before the Float conversion and two-decimal
            // formatting.
            value.getOrThrow().let { o ->
                val priceString = (o.order.total_price ?: 0.0).toFloat().to2Decimal().removeTail()
                syntax.reduce {
                    state.copy(
                        orderPrice = priceString,
                        remainingAmountAfterGift = priceString,
                        incomingMoney = priceString,
                        payablePrice = priceString
                    )
                }
            }
        }
    }
}
