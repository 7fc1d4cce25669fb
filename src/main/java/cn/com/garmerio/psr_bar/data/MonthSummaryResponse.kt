/*
 * Serializable list of month summary items; it decodes as empty when the items field is absent.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
 data class MonthSummaryResponse (
	val items: List<MonthSummaryItem> =  emptyList()
 )
