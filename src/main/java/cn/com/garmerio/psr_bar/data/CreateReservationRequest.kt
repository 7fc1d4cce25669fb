/*
 * Holds the fields for a reservation-creation request as a kotlinx.serialization data class, with
 * snake_case property names.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * When table_id or member_id is not supplied, it is 0, and remark has a default too.
 */
@Serializable
data class CreateReservationRequest(
    val customer_name: String,
    val customer_phone: String,
    val people_count: Int,
    val table_id: Long = 0,
    val member_id: Long = 0,
    val reserve_start_at: String,
    val reserve_end_at: String,
    val remark: String = ""
)
