/*
 * Serializable record of one table's id, two names, area id and its reservations.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks any of these keys still decodes.
 */
@Serializable
data class TableDayReservation(
    val table_id: Long = 0,
    val table_name_zh: String = "",
    val table_name_ug: String = "",
    val area_id: Int = 0,
    val reservations: List<Reservation> = emptyList()
)
