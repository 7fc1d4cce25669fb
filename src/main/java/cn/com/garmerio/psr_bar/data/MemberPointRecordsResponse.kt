package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 会员积分记录响应。 */
@Serializable
data class MemberPointRecordsResponse(
    val total: Int = 0,
    val records: List<MemberPointRecordItem> = emptyList()
)
