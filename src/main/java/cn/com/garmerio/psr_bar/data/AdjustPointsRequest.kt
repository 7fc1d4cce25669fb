package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * 调整积分请求数据类
 *
 * 用于调整顾客积分
 */
@Serializable
data class AdjustPointsRequest(
    /**
     * 积分变化
     */
    val points: Int,
    /**
     * 备注
     */
    val remark: String = ""
)
