/*
 * Holds one ranking entry decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any of these keys is missing.
 */
@Serializable
data class RankingItem(
    val id: Int,
    @SerialName("name_ug") val nameUg: String,
    @SerialName("name_zh") val nameZh: String,
    @SerialName("amount_record") val amountRecord: Double,
    @SerialName("weight_record") val weightRecord: Double,
    @SerialName("quantity_record") val quantityRecord: Double
)
