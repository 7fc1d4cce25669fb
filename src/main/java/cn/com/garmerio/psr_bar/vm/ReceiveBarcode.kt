/*
 * Stores a scanned code in both barcode fields, and posts JustifyFocus when the active payment
 * method is WeChat or Alipay in active-scan mode.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.OnlinePaymentOption
import cn.com.garmerio.psr_bar.constants.PaymentMethodOption
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.receiveBarcode(code: String) {
    // Scans are ignored while loading or when orderId is 0, which leaves the barcode fields
    // unchanged.
    if (state.isLoading || state.orderId == 0) return

    reduce {
        state.copy(wechatBarCode = code, alipayBarCode = code)
    }

    if (
        (state.paymentMethods[state.activePaymentMethodIndex].id == PaymentMethodOption.WECHAT && state.wechatCurPaymentOption == OnlinePaymentOption.ACTIVE_SCAN) ||
        (state.paymentMethods[state.activePaymentMethodIndex].id == PaymentMethodOption.ALIPAY && state.alipayCurPaymentOption == OnlinePaymentOption.ACTIVE_SCAN)
    ) {
        postSideEffect(CheckoutContract.SideEffect.JustifyFocus)
    }
}
