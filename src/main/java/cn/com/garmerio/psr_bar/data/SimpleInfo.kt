/*
 * Serializable record with no defaults or nullables, so decoding requires all three fields.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class SimpleInfo(
    val id: Long,
    val name_ug: String,
    val name_zh: String
)
