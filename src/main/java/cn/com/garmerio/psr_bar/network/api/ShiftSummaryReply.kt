/*
 * Decodes a staff member's shift reply; every property has a default, so JSON missing a key still
 * deserializes, with prev_keep_cash left null.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

@Serializable
data class ShiftSummaryReply (
    val staff_id:   Long   = 0L,
    val staff_name_zh: String = "",
    val staff_name_ug: String = "",
    val shift_start: String = "",
    val shift_end:   String = "",
    val summary: ShiftSummaryData = ShiftSummaryData(),
    val prev_keep_cash: Double? = null,
)
