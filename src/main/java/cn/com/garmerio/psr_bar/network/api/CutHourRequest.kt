/*
 * Cut-hour request body; cut_hour has no default, so callers always set it.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

@Serializable
data class CutHourRequest(
    val cut_hour: Int
)
