/*
 * Holds a list of menu strings and a map of string lists, both default to empty when absent from
 * decoded input.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

@InternalSerializationApi
@Serializable
data class BarPermissions(
    val menus: List<String> = emptyList(),
    val details: Map<String, List<String>> = emptyMap(),
)
