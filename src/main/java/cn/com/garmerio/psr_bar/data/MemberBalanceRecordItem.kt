package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 余额变更记录 */
@Serializable
data class MemberBalanceRecordItem(
    val id: Int = 0,
    val amount: Double = 0.0,
    val before_balance: Double = 0.0,
    val after_balance: Double = 0.0,
    val type: String = "",
    val remark: String = "",
    val created_at: String = ""
)
