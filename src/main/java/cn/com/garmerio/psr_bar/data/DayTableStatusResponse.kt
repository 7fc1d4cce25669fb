/*
 * Serializable wrapper for a table list; a missing "tables" field decodes as empty.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class DayTableStatusResponse(
    val tables: List<TableDayReservation> = emptyList()
)
