package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 礼金调整记录列表响应对象。 */
@Serializable
data class CustomerGiftAdjustmentRecordsResponse(
    val total: Int = 0,
    val records: List<CustomerGiftAdjustmentRecord> = emptyList(),
)
