/*
 * Serializable, read-only option that holds a name in two languages.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class FoodOption (
    val name_zh: String,
    val name_ug: String,
)
