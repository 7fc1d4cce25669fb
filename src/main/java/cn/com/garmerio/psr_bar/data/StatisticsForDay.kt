/*
 * Holds one day's takings, with money totals by status and payment channel plus bill counts, all
 * zero by default.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that leaves out a field gives zero; the
 * snake_case property names are the serialized keys.
 */
@Serializable
data class StatisticsForDay(
    val pending_amount: Double = 0.0, // 待结账
    val collected_amount: Double = 0.0, // 现收
    val uncollected_amount: Double = 0.0, // 未收
    val wechat_amount: Double = 0.0, // 微信
    val alipay_amount: Double = 0.0, // 支付宝
    val cash_amount: Double = 0.0, // 现金
    val member_balance_amount: Double = 0.0, // 会员余额
    val customer_gift_amount: Double = 0.0, // 赠送金额
    val recharge_amount: Double = 0.0, // 充值
    val gift_amount: Double = 0.0, // 赠送
    val pending_count: Int = 0, // 挂单数量
    val collected_count: Int = 0,   // 收款笔数
    val uncollected_count: Int = 0, // 挂账笔数
)
