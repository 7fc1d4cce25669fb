/*
 * Holds the serializable order models: an Order record, plus wrappers that pair it with its detail
 * lines, an optional bill, a list total, or a checkout status. Order's property names match its
 * snake_case keys.
 */
package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, the fields that have no default (order_no, status, staff_id,
 * meta_info, descriptions, created_at) must be present, or decoding fails.
 */
@Serializable
data class Order(
    val id: Int? = null,
    val order_no: String,
    val status: Int,
    val customer_count: Int? = null,
    val food_count: Int? = null,
    val total_price: Double? = null,
    val table_id: Int? = null,
    val staff_id: Long,
    val is_batch: Boolean = false,
    val meta_info: MetaInfo,
    val descriptions: List<SimpleData>,
    val created_at: String,
    val plate_number: String? = null
) {
    @Serializable
    data class MetaInfo(
        val staff: SimpleInfo,
        val table: SimpleData
    )

    @Serializable
    data class WithDetails(
        val order: Order,
        val details: List<OrderDetail>
    )

    /**
     * bill has no default, so the key is required but may hold null.
     */
    @Serializable
    data class WithBillAndDetails(
        val order: Order,
        val bill: Bill?,
        val details: List<OrderDetail>
    )

    @Serializable
    data class ListResponse(
        val orders: List<Order>,
        val total: Int
    )

    /**
     * Only isDone and orderId are required; the other four fall back to their defaults when
     * absent.
     */
    @Serializable
    data class CheckoutData(
        @SerialName("is_done") val isDone: Boolean,
        @SerialName("order_id") val orderId: Int,
        @SerialName("trade_state_desc") val tradeStateDesc: String? = null,
        @SerialName("waiting_password") val waitingPassword: Boolean = false,
        val failed: Boolean = false,
        @SerialName("failure_msg") val failureMsg: String? = null
    )
}
