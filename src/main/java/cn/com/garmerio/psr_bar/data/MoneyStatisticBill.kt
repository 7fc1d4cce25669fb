/*
 * Serializable money total broken down by payment channel.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every amount defaults to 0.0, so fields absent from decoded input stay zero.
 */
@Serializable
data class MoneyStatisticBill(
    val total_price: Double = 0.0,
    val in_cash: Double = 0.0,
    val in_wechat: Double = 0.0,
    val in_wechat_personal: Double = 0.0,
    val in_alipay: Double = 0.0,
    val in_alipay_personal: Double = 0.0,
    val in_member_balance: Double = 0.0,
    val in_customer_gift: Double = 0.0
)
