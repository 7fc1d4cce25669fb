/*
 * Serializable record whose fields all default to null, so decoding tolerates absent keys.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Code that uses this class must also opt in to InternalSerializationApi.
 */
@InternalSerializationApi
@Serializable
data class SimpleData(
    var id: Int? = null,
    var name_zh: String? = null,
    var name_ug: String? = null,
    var floor_zh: String? = null,
    var floor_ug: String? = null,
)
