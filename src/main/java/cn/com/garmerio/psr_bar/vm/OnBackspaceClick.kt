/*
 * Deletes the last typed character of the cash amount and recomputes the change against the price.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 按下了退格键
 * */
suspend fun onBackspaceClick(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    // 如果已经是0，则取消执行
    if (syntax.state.incomingMoney == "0") return
    // 去掉最后一个字符
    var money = syntax.state.incomingMoney.removeSuffix(syntax.state.incomingMoney.last().toString())
    // Deleting the only digit, e.g. "5", leaves "0" rather than an empty string.
    if (money.isEmpty()) money = "0"
    // payablePrice is used when it parses; otherwise orderPrice is used.
    val price = syntax.state.payablePrice.toFloatOrNull() ?: syntax.state.orderPrice.toFloat()
    val change = (money.toFloat() - price).to2Decimal().removeTail()
    syntax.reduce {
        state.copy(incomingMoney = money, returnMoney = change)
    }
}
