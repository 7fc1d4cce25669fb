/*
 * Serializable reply holding area ids; a missing field decodes to an empty list.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class StaffAreaReply(
    val area_ids: List<Long> = emptyList(),
)
