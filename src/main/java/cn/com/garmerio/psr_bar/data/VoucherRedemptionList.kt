package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * 兑换记录列表
 */
@Serializable
data class VoucherRedemptionList(
    val total: Int = 0,
    val list: List<VoucherRedemptionItem> = emptyList()
)
