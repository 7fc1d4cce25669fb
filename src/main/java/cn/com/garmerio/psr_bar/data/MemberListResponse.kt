/*
 * Serializable member page holding a total and its members, each defaulting to zero or empty when
 * absent.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class MemberListResponse(
    val total: Int = 0,
    val members: List<Member> = emptyList(),
)
