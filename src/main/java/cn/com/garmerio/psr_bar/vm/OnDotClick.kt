/*
 * Adds a decimal point to the cash amount, only once, and recomputes the change.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal

import org.orbitmvi.orbit.syntax.Syntax

suspend fun onDotClick(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    // 已经存在小数点，则取消执行
    if (syntax.state.incomingMoney.contains(".")) return
    // 如果当前收钱为0则更新为"0."
    if (syntax.state.incomingMoney == "0") {
        // From "0" the amount becomes "0." and the change is left as it was.
        syntax.reduce {
            state.copy(incomingMoney = "0.")
        }
        return
    }
    val money = syntax.state.incomingMoney + "."
    val price = syntax.state.payablePrice.toFloatOrNull() ?: syntax.state.orderPrice.toFloat()
    // E.g. "12." parses as 12, so with a price of 10 the change is computed from 2.
    val change = (money.toFloat() - price).to2Decimal().removeTail()
    syntax.reduce {
        state.copy(incomingMoney = money, returnMoney = change)
    }
}
