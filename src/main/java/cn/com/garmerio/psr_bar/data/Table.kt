package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Serializable table record whose id and both names may be null, while status and area_id always
 * hold an Int, defaulting to 2 and 0.
 */
@InternalSerializationApi
@Serializable
data class Table(
    var id: Int? = null,
    var name_zh: String? = null,
    var name_ug: String? = null,
    var status: Int = 2,
    var area_id: Int = 0
) {
    companion object {
        /**
         * Unlike the no-argument constructor, which leaves id and names null, this sets id to 0
         * and names to empty strings.
         */
        fun initial(): Table {
            return Table(
                id = 0,
                name_zh = "",
                name_ug = "",
                status = 2,
                area_id = 0
            )
        }
    }

    /**
     * Wraps only a mutable status Int, without serialization annotations.
     */
    class MerchantTableStatus(var status: Int) {}
}
