/*
 * Copies the merchant's WeChat and Alipay payment QR values from local settings into checkout
 * state in one reduce.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import org.orbitmvi.orbit.syntax.Syntax

  internal suspend fun loadPersonalQrCodes(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    val ms = LocalSettingUtils.merchantSetting
    syntax.reduce {
      state.copy(
        personalWechatQrCode = ms.wechat_payment_qr,
        personalAlipayQrCode = ms.alipay_payment_qr
      )
    }
  }
