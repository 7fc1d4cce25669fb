/*
 * Serializable menu item model carrying bilingual names, price and cart selections, with helpers
 * that append the chosen spec to a display name.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

@Serializable
data class Food(
    var id: Int,
    var name_zh: String,
    var name_ug: String,
    var image: String,
    var category_id: Int = 0,
    var price: Float = 0f,
    var is_category: Boolean = false,
    var is_particlable: Boolean = false,
    var quantity: Int = 0,
    var weight: Float = 0f,
    var descriptions: MutableList<SimpleData> = mutableListOf(),
    var specs: List<FoodSpec>? = null,
    var options: FoodOptions? = null,
    var selected_spec_zh: String = "",
    var selected_spec_ug: String = "",
    var selected_flavors_zh: String = "",
    var selected_flavors_ug: String = "",
    var source_type: Int = 1,
    var voucher_code: String = "",
    var original_price: Float = 0f
) {
    /**
     * True if either the specs list or the options' items has an entry, and a null counts as
     * empty.
     */
    val hasSpecs: Boolean
        get() = !specs.isNullOrEmpty() || !options?.items.isNullOrEmpty()

    fun displayNameZh(): String {
        // Example: "Tea" with spec "Large" gives "Tea(Large)", and a blank spec returns the bare
        // name.
        return if (selected_spec_zh.isNotBlank()) "$name_zh($selected_spec_zh)" else name_zh
    }

    fun displayNameUg(): String {
        return if (selected_spec_ug.isNotBlank()) "$name_ug($selected_spec_ug)" else name_ug
    }

    companion object {
        /**
         * Zero id and empty strings, with every other field at its declared default.
         */
        fun empty() = Food(id = 0, name_zh = "", name_ug = "", image = "")
    }
}
