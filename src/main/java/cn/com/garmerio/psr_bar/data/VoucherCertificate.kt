package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * 券凭证信息
 */
@Serializable
data class VoucherCertificate(
    val voucher_code: String = "",    // 券码
    val certificate_id: String = "",
    val sku_id: String = "",
    val sku_title: String = "",
    val voucher_type: Int = 0,
    val face_value: Float = 0f,       // 面值
    val pay_amount: Float = 0f,       // 售价
    val expire_time: String = "",
    val poi_id: String = "",
    val mapped: Boolean = false,
    val options: List<VoucherComboOption> = emptyList()  // 组合选项
)
