package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 套餐选项 */
@Serializable
data class VoucherComboOption(
    val option_label: String = "",  // 选项名称
    val products: List<VoucherComboProduct> = emptyList(),
    val total_price: Float = 0f     // 该选项总价
)
