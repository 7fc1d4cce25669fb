/*
 * Request body for recharging a member, with an optional gift amount and an optional admin
 * password.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class RechargeMemberRequest(
    val amount: Double,
    val gift_amount: Double = 0.0,
    val admin_password: String = ""
)
