/*
 * Switches the Alipay payment option and clears the Alipay bar code and the loading and active
 * polling flags, so no earlier Alipay transaction carries over to the new option.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.OnlinePaymentOption
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.toggleAlipayPaymentOption(
    targetOption: OnlinePaymentOption
) {
    reduce {
        state.copy(
            alipayCurPaymentOption = targetOption,
            alipayBarCode = "",
            isLoading = false,
            isAlipayActivePolling = false
        )
    }
}
