/*
 * Both defaults let kotlinx.serialization decode a reply missing either key.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

@Serializable
data class ShiftBillsReply(
    val shift_bills: List<ShiftBillReply> = emptyList(),
    val total: Int = 0,
)
