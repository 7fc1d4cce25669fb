package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 积分记录明细。 */
@Serializable
data class MemberPointRecordItem(
    val id: Int = 0,
    val points: Int = 0,
    val before_points: Int = 0,
    val after_points: Int = 0,
    val type: String = "",
    val remark: String = "",
    val created_at: String = ""
)
