/*
 * Holds one member record for kotlinx.serialization; every field has a default, so keys missing
 * from input decode as zero, empty or false.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * The three creation-time fields are separate plain strings, and nothing here merges them.
 */
@Serializable
data class Member(
    val id: Int = 0,
    val merchant_id: Int = 0,
    val member_no: String = "",
    val name: String = "",
    val phone: String = "",
    val balance: Double = 0.0,
    val points: Int = 0,
    val status: Int = 0,
    val has_pay_password: Boolean = false,
    val created_at: String = "",
    val create_time: String = "",
    val createdAt: String = "",
)
