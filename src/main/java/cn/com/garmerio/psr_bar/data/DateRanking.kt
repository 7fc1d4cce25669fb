/*
 * Holds one date's rankings by amount, quantity and weight, decoded from JSON; absent fields
 * become null or empty lists.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys onto these properties.
 */
@Serializable
data class DateRanking(
    val date: String? = null,
    @SerialName("amount_record")
    val amountRecord: List<RankingItem> = emptyList(),
    @SerialName("quantity_record")
    val quantityRecord: List<RankingItem> = emptyList(),
    @SerialName("weight_record")
    val weightRecord: List<RankingItem> = emptyList(),
)
