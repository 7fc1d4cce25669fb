/*
 * Wraps one order detail id for kotlinx serialization; it defaults to null.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class UrgeOrderRequest(
    val order_detail_id: Int? = null
)
