/*
 * The stub backend's members as the reservation form looks one up (GET member/search): seeded
 * from seed.json's "members", held by Store; a member is found by its phone or member number.
 */
package cn.com.garmerio.stub.backend

import kotlinx.serialization.Serializable

/** data/Member.kt */
@Serializable
data class MemberOut(
    val id: Int,
    val merchant_id: Int = 0,
    val member_no: String,
    val name: String,
    val phone: String,
    val balance: Double = 0.0,
    val points: Int = 0,
    val status: Int = 1,
    val has_pay_password: Boolean = false,
    val created_at: String = "",
)

class MemberSearch(private val merchantId: Long, private val members: List<MemberOut>) {
    fun search(keyword: String): MemberOut {
        val k = keyword.trim()
        if (k.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "请输入会员手机号或会员号")
        val m = members.firstOrNull { it.phone == k || it.member_no == k } ?: throw ApiError(Codes.NOT_FOUND, "没有此会员信息")
        return m.copy(merchant_id = merchantId.toInt())
    }
}
