/*
 * Holds one staff member's statistics, decoded from snake_case JSON keys; every field has a
 * default, so absent keys decode as zero or empty.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 员工统计项
 */
@Serializable
data class StaffStatisticItem(
    @SerialName("staff_id") val staffId: Long = 0,
    @SerialName("name_zh") val nameZh: String = "",
    @SerialName("name_ug") val nameUg: String = "",
    @SerialName("order_count") val orderCount: Long = 0,
    @SerialName("food_count") val foodCount: Long = 0,
    @SerialName("amount") val amount: Double = 0.0,
    @SerialName("pos_food_count") val posFoodCount: Long = 0,
    @SerialName("pos_amount") val posAmount: Double = 0.0,
    @SerialName("ret_food_count") val retFoodCount: Long = 0,
    @SerialName("ret_amount") val retAmount: Double = 0.0
) {
    /**
     * Uses nameUg when isRTL, else nameZh, falling back to the other when the chosen one is empty.
     */
    fun displayName(isRTL: Boolean): String =
        if (isRTL) nameUg.ifEmpty { nameZh } else nameZh.ifEmpty { nameUg }
}
