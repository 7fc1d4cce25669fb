package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 礼金充值记录列表响应对象。 */
@Serializable
data class CustomerGiftRechargeRecordsResponse(
    val total: Int = 0,
    val records: List<CustomerGiftRechargeRecord> = emptyList(),
)
