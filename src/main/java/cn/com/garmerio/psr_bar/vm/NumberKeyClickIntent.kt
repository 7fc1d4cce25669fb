/*
 * Appends a keypad key to the received cash and recomputes change against payablePrice, or
 * orderPrice when payablePrice isn't numeric.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.numberKeyClick(number: String) {
    // Allow at most two digits after the decimal point
    if (state.incomingMoney.contains(".")) {
        // The substring keeps the dot, so ".55" (length 3) blocks more keys, while ".5" accepts
        // one.
        state.incomingMoney.substring(state.incomingMoney.lastIndexOf(".")).let {
            if (it.length > 2) return
        }
    }
    // A lone "0" is replaced, so keys "0" then "7" give "7", not "07".
    if (state.incomingMoney == "0") {
        val payablePrice = state.payablePrice.toFloatOrNull() ?: state.orderPrice.toFloat()
        val change = (number.toFloat() - payablePrice).to2Decimal().removeTail()
        reduce {
            state.copy(incomingMoney = number, returnMoney = change)
        }
        return
    }
    if (state.incomingMoney.toFloat() > 100_000f) return
    (state.incomingMoney + number).let {
        (state.payablePrice.toFloatOrNull() ?: state.orderPrice.toFloat()).let { payablePrice ->
            val change = (it.toFloat() - payablePrice).to2Decimal().removeTail()
            reduce {
                state.copy(incomingMoney = it, returnMoney = change)
            }
        }
    }
}
