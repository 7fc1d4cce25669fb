package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 客户礼金列表响应。 */
@Serializable
data class CustomerGiftListResponse(
    val total: Int = 0,
    val gifts: List<CustomerGift> = emptyList()
)
