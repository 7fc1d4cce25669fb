/*
 * Maps each payment method to its integer code, from 1 to 4.
 */
package cn.com.garmerio.psr_bar.constants

/**
 * 支付方式选项
 */
enum class PaymentMethodOption(val value: Int) {
    CASH(1),
    WECHAT(2),
    ALIPAY(3),
    MEMBER_CARD(4)
}
