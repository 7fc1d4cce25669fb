/*
 * Serializable statistics payload; an absent mode, start or end becomes null, and absent items
 * become empty.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class StaffStatistic(
    val mode: String? = null,
    val start: String? = null,
    val end: String? = null,
    val items: List<StaffStatisticItem> = emptyList(),
)
