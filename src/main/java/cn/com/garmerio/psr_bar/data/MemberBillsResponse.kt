/*
 * Serializable bill page holding a total and its records, each defaulting to zero or empty when
 * absent.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class MemberBillsResponse(
    val total: Int = 0,
    val records: List<MemberBillItem> = emptyList(),
)
