package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 礼金充值记录。 */
@Serializable
data class CustomerGiftRechargeRecord(
    val id: Long = 0,
    val customer_gift_id: Long = 0,
    val amount: Double = 0.0,
    val per_use_limit: Double = 0.0,
    val source_order_id: Long = 0,
    val operator_id: Long = 0,
    val operator_name: String = "",
    val remark: String = "",
    val created_at: String = ""
)
