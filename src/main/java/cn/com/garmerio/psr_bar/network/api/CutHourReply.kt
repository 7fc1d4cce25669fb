/*
 * Cut-hour reply body; an absent cut_hour field decodes to 0.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CutHourReply(
    val cut_hour: Int = 0
)
