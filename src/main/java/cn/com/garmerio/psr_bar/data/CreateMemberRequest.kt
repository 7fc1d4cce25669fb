/*
 * Request body for creating a member; when decoding, any omitted password, balance or points field
 * falls back to empty or zero.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateMemberRequest(
    val member_no: String,
    val phone: String,
    val name: String,
    val pay_password: String = "",
    val balance: Double = 0.0,
    val points: Int = 0,
    val admin_password: String = ""
)
