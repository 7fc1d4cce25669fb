package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

// Requests

@Serializable
data class ReservationStatusRequest(val status: String)
