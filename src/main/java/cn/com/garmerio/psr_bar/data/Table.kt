package cn.com.garmerio.psr_bar.data

import cn.com.garmerio.psr_bar.constants.TableStatus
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

        /**
         * The fixed status filters: id 0 keeps every table, then one entry per TableStatus.
         */
        val STATUS_FILTERS = listOf(
            SimpleData(0, "全部", "بارلىق"),
            SimpleData(TableStatus.EMPTY.value, "空闲", "قۇرۇق"),
            SimpleData(TableStatus.DINING.value, "就餐", "غىزالىنىۋاتقان"),
            SimpleData(TableStatus.TAKEN.value, "预定", "ئالدىن زاكاز")
        )
    }

    /**
     * Wraps only a mutable status Int, without serialization annotations.
     */
    class MerchantTableStatus(var status: Int) {}
}
