/*
 * Describes one table reservation as a serializable data class that kotlinx.serialization can
 * encode and decode.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent key decodes to it, such as status "pending" or
 * people_count 1; only arrived_at and cancelled_at can be null.
 */
@Serializable
data class Reservation(
    val id: Long = 0L,
    val merchant_id: Long = 0L,
    val member_id: Long = 0L,
    val customer_name: String = "",
    val customer_phone: String = "",
    val people_count: Int = 1,
    val table_id: Long = 0L,
    val table_name_zh: String = "",
    val table_name_ug: String = "",
    val reserve_start_at: String = "",
    val reserve_end_at: String = "",
    val status: String = "pending",
    val remark: String = "",
    val arrived_at: String? = null,
    val cancelled_at: String? = null,
    val staff_id: Long = 0L,
    val created_at: String = ""
)
