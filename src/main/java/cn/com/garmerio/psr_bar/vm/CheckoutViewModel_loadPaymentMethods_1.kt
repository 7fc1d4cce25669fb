/*
 * Builds the fixed list of payment methods shown at checkout and stores it in state with one
 * reduce. Each entry pairs a PaymentMethodOption with a label, a white icon and a light background
 * colour. The label is one of two literal strings, picked by the state's isRtl flag as each entry
 * is built.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.PaymentMethodOption
import cn.com.garmerio.psr_bar.data.PaymentMethod
import cn.com.garmerio.psr_bar.ui.theme.OkColor

import org.orbitmvi.orbit.syntax.Syntax

  internal suspend fun loadPaymentMethods(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    val paymentMethodList = ArrayList<PaymentMethod>()
    paymentMethodList.add(
      PaymentMethod(
        id = PaymentMethodOption.CASH,
        name = if (syntax.state.isRtl) "نەخ پۇل" else "现金",
        icon = R.drawable.ic_rmb_white,
        color = OkColor.redLight
      )
    )
    paymentMethodList.add(
      PaymentMethod(
        id = PaymentMethodOption.WECHAT,
        name = if (syntax.state.isRtl) "ئۇندىدار" else "微信支付",
        icon = R.drawable.ic_wechat_pay_white,
        color = OkColor.greenLight
      )
    )
    paymentMethodList.add(
      PaymentMethod(
        id = PaymentMethodOption.ALIPAY,
        name = if (syntax.state.isRtl) "ئالپاي" else "支付宝",
        icon = R.drawable.ic_alipay_white,
        color = OkColor.blueLight
      )
    )
    paymentMethodList.add(
      PaymentMethod(
        id = PaymentMethodOption.MEMBER_CARD,
        name = if (syntax.state.isRtl) "ئەزا كارتىسى" else "会员卡",
        icon = R.drawable.ic_member_white,
        color = OkColor.orangeLight
      )
    )
    // The list order follows the add order: cash, WeChat, Alipay, member card. If isRtl changes
    // later, this must be called again to update the labels.
    syntax.reduce { state.copy(paymentMethods = paymentMethodList) }
  }
