/*
 * Serializable request carrying a single required pay_password string with no default.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class SetMemberPayPasswordRequest (
    val pay_password: String,
)
