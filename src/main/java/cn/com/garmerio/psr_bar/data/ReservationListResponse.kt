package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

// Responses

@Serializable
data class ReservationListResponse(
    val total: Long = 0,
    val list: List<Reservation> = emptyList()
)
