package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * 调整顾客"赠送消费额"请求
 */
@Serializable
data class AdjustCustomerGiftRequest(
    /** 调整金额 */
    val adjustment_amount: Double,
    
    /** 调整类型 */
    val adjustment_type: Int,
    
    /** 管理员密码 */
    val admin_password: String = "",
    
    /** 调整备注（可选） */
    val remark: String = ""
)
