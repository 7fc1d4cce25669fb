/*
 * Serializable per-date count; missing fields decode as an empty date and zero.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class MonthSummaryItem(
    val date: String = "",
    //总单数
    val count:Long = 0L
)
