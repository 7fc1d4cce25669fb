package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/** 套餐内单品 */
@Serializable
data class VoucherComboProduct(
    val food_id: Int = 0,
    val food_name_zh: String = "",
    val food_name_ug: String = "",
    val quantity: Int = 0,
    val price: Float = 0f  // 该单品在套餐中的价格
)
