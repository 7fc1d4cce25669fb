/*
 * Serializable list of member balance records with a total count; any absent field falls back to
 * zero or empty.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class MemberBalanceRecordsResponse(
    val total: Int = 0,
    val records: List<MemberBalanceRecordItem> = emptyList(),
)
