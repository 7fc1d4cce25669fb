/*
 * Shift-confirmation body; fields left null are omitted, since json does not encode defaults.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmShiftRequest(
    val handover_cash: Double? = null,
    val keep_cash: Double? = null,
    val actual_cash: Double? = null,
)
