/*
 * Holds reservation fields for kotlinx serialization, using the snake_case property names as keys.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys.
 */
@Serializable
data class UpdateReservationRequest(
    val customer_name: String = "",
    val customer_phone: String = "",
    val people_count: Int = 0,
    val table_id: Long = 0,
    val reserve_start_at: String = "",
    val reserve_end_at: String = "",
    val remark: String = ""
)
