package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 余额结账请求 */
@Serializable
data class MemberBalanceCheckoutRequest(
    val member_id: Int,
    val pay_password: String = ""   // 支付密码（可选）
)
