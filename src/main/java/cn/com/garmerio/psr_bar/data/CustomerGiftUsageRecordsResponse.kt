package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 客户赠送使用记录列表响应对象。 */
@Serializable
data class CustomerGiftUsageRecordsResponse(
    val total: Int = 0,
    val records: List<CustomerGiftUsageRecord> = emptyList(),
)
