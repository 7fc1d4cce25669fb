/*
 * The merchant's receipt layout as the backend's merchant-receipt-setting returns it: a size code
 * for the receipt header (table_top_info_size), one for the order rows (table_order_info_size),
 * and two footer lines in Chinese and in Uyghur with their own size code (bar_tail_size). The
 * renderers map a size code of 1 and 2 to their smaller fonts and any other value to the largest.
 * Every field has a default, so a payload that omits a key still decodes.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

//小票设置
@Serializable
data class ReceiptSetting(
    var table_top_info_size: Int = 1,
    var table_order_info_size: Int = 1,
    var bar_tail_1_zh: String = "",
    var bar_tail_2_zh: String = "",
    var bar_tail_1_ug: String = "",
    var bar_tail_2_ug: String = "",
    var bar_tail_size: Int = 1,
)
