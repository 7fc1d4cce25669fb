/*
 * Switches the payment tab in two steps. It first builds a state that clears the online payment
 * fields for the chosen index. It then stores the tab index on that state in one reduce.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.togglePaymentMethod(index: Int) {
    // The reset is built from the current state before the reduce. Any index other than 0, 1 or 2
    // keeps state unchanged.
    val initState = when (index) {
        0 -> {
            state.copy(
                wechatBarCode = "",
                alipayBarCode = "",
                isLoading = false,
                isWechatActivePolling = false,
                isAlipayActivePolling = false
            )
        }

        // Index 1 clears only the Alipay data. For example, choosing 1 while a WeChat poll is
        // running leaves isWechatActivePolling true.
        1 -> {
            state.copy(
                alipayBarCode = "",
                isLoading = false,
                isAlipayActivePolling = false
            )
        }

        // Index 2 mirrors index 1: it clears the WeChat data and keeps the Alipay data.
        2 -> {
            state.copy(
                wechatBarCode = "",
                isLoading = false,
                isWechatActivePolling = false
            )
        }

        else -> state
    }
    // The index is stored even when it matched no branch.
    reduce {
        initState.copy(
            activePaymentMethodIndex = index
        )
    }
}
