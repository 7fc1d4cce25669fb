/*
 * Request body carrying one enabled flag for the kitchen-print switch.
 */
package cn.com.garmerio.psr_bar.network.api

import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintSwitchRequest(
    val enabled: Boolean
)
