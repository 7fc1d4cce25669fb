/*
 * Switches the checkout to the given online payment option and, in the same reduce, wipes all
 * WeChat payment progress.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.OnlinePaymentOption
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 切换至【微信支付】。
 */
internal suspend fun Syntax<State, SideEffect>.toggleWechatPaymentOption(targetOption: OnlinePaymentOption) = reduce {
  // The bar code, QR code and polling flag are all reset, so nothing left from
  // the earlier option carries over.
  state.copy(
    wechatCurPaymentOption = targetOption,
    wechatBarCode = "",
    wechatQrCodeUrl = "",
    isQRCodeLoaded = false,
    isWechatActivePolling = false
  )
}
