/*
 * Holds one serializable order line item (food, quantity, weight, price, gift flag and
 * descriptions), plus a factory for a zeroed placeholder.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

/**
 * Property names are used as serial keys exactly as written, and properties with defaults may be
 * left out of decoded input.
 */
@Serializable
data class OrderDetail(
    val id: Int? = null,
    val food_is_particlable: Boolean,
    val food_quantity: Int,
    val food_weight: Float,
    val food_id: Int,
    var food_category_id: Int = 0,
    val food_name_zh: String,
    val food_name_ug: String,
    val price: Float,
    val is_gift: Boolean,
    val descriptions: List<Description>,
    val created_at: String? = null,
    val source_type: Int = 1,
    val voucher_code: String = "",
    val original_price: Float = 0f,
    var isChecked: Boolean = false
) {
    companion object {
        /**
         * Sets id to 0 rather than null and leaves created_at, source_type, voucher_code and
         * original_price at their declared defaults.
         */
        fun empty() = OrderDetail(
            id = 0,
            food_is_particlable = false,
            food_quantity = 0,
            food_weight = 0f,
            food_id = 0,
            food_category_id = 0,
            food_name_zh = "",
            food_name_ug = "",
            price = 0f,
            is_gift = false,
            descriptions = listOf(),
            isChecked = false
        )
    }
}
