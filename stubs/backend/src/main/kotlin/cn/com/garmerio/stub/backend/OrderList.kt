/*
 * The stub backend's order list area (the app's orders page): order/list queries every stored order
 * with the app's ListRequest (data/ListRequest.kt: page from 0, limit, sort, columns of QueryColumn),
 * order/with-bill-and-details/{id} gives an order with the bill that settled it (null while unpaid),
 * and voucher/redemptions the group-buy vouchers redeemed on it (the seed's, and those Vouchers.kt redeems). The seed's paid orders
 * (seed.json "paid_orders") are dated days_ago days before the day the backend starts, so the app's
 * quick date ranges find them; each is settled by one bill paying its total less its vouchers.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** A paid order of the seed: the foods of an order and how it was paid (cash, wechat or alipay). */
@Serializable
data class SeedPaidOrder(
    val id: Int,
    val table_id: Int,
    val staff_id: Long,
    val customer_count: Int = 0,
    val days_ago: Int = 0,
    val time: String = "12:00:00",
    val descriptions: List<Int> = emptyList(),
    val foods: List<OrderFoodReq> = emptyList(),
    val gift_foods: List<OrderFoodReq> = emptyList(),
    val paid_by: String = "cash",
    val paid_after_minutes: Long = 60,
    val vouchers: List<SeedVoucher> = emptyList(),
)

/** A group-buy voucher redeemed on a seed order; it pays face_value of the order. */
@Serializable
data class SeedVoucher(val voucher_code: String, val sku_title: String, val face_value: Float, val pay_amount: Float)

/** data/ListRequest.kt and data/QueryColumn.kt */
@Serializable
data class ListRequestIn(val page: Int = 0, val limit: Int = 10, val sort: String = "", val columns: List<QueryColumnIn> = emptyList())

@Serializable
data class QueryColumnIn(val name: String, val exp: String, val value: String, val logic: String = "and")

/** data/Bill.kt */
@Serializable
data class BillOut(
    val id: Int,
    val total_price: Float,
    val cash: Float,
    val wechat: Float,
    val alipay: Float,
    val member_balance: Float = 0f,
    val member_id: Int = 0,
    val member_no: String = "",
    val customer_gift: Float = 0f,
    val customer_gift_phone: String = "",
    val paid_at: String,
)

/** data/Order.kt ListResponse and WithBillAndDetails */
@Serializable
data class OrderListOut(val orders: List<OrderOut>, val total: Int)

@Serializable
data class OrderWithBillAndDetailsOut(val order: OrderOut, val bill: BillOut?, val details: List<OrderDetailOut>)

/** data/VoucherRedemptionItem.kt and VoucherRedemptionList.kt */
@Serializable
data class VoucherRedemptionOut(
    val id: Long,
    val voucher_code: String,
    val verify_id: String,
    val sku_title: String,
    val voucher_type: Int = 1,
    val face_value: Float,
    val pay_amount: Float,
    val deduct_amount: Float,
    val order_id: Long,
    val order_no: String,
    val status: Int = 1,
)

@Serializable
data class VoucherRedemptionListOut(val total: Int, val list: List<VoucherRedemptionOut>)

/**
 * Held by the Store over its orders (and under its lock): adds the seed's paid orders, built by
 * [build] from (order, created_at), with their bills and vouchers.
 */
class OrderList(
    paid: List<SeedPaidOrder>,
    private val orders: MutableMap<Int, OrderWithDetailsOut>,
    private val lock: Any,
    build: (SeedPaidOrder, String) -> OrderWithDetailsOut,
) {
    internal val bills = HashMap<Int, BillOut>() // order id -> its bill
    internal val redemptions = HashMap<Int, List<VoucherRedemptionOut>>() // order id -> its vouchers (Vouchers.kt adds)

    init {
        val today = LocalDate.now()
        for (p in paid) {
            val created = LocalDateTime.of(today.minusDays(p.days_ago.toLong()), java.time.LocalTime.parse(p.time))
            val built = build(p, created.format(TIME))
            val order = built.order.copy(status = ORDER_PAID)
            orders[p.id] = built.copy(order = order)
            redemptions[p.id] = p.vouchers.mapIndexed { i, v ->
                VoucherRedemptionOut(
                    id = p.id * 100L + i, voucher_code = v.voucher_code, verify_id = "V${v.voucher_code}",
                    sku_title = v.sku_title, face_value = v.face_value, pay_amount = v.pay_amount,
                    deduct_amount = v.face_value, order_id = p.id.toLong(), order_no = order.order_no,
                )
            }
            val due = (Math.round((order.total_price - redemptions[p.id]!!.sumOf { it.deduct_amount.toDouble() }) * 100) / 100.0)
                .coerceAtLeast(0.0).toFloat()
            if (p.paid_by !in listOf("cash", "wechat", "alipay")) throw IllegalArgumentException("seed: paid_by ${p.paid_by}")
            bills[p.id] = BillOut(
                id = p.id, total_price = order.total_price.toFloat(),
                cash = if (p.paid_by == "cash") due else 0f,
                wechat = if (p.paid_by == "wechat") due else 0f,
                alipay = if (p.paid_by == "alipay") due else 0f,
                paid_at = iso(created.plusMinutes(p.paid_after_minutes).format(TIME)),
            )
        }
    }

    /** order/list: the orders every column holds for (joined by their logic), sorted, one page of them. */
    fun list(body: JsonObject): OrderListOut = synchronized(lock) {
        val req = try {
            JSON.decodeFromJsonElement(ListRequestIn.serializer(), body)
        } catch (e: Exception) {
            throw ApiError(Codes.BAD_REQUEST, "列表请求格式错误")
        }
        if (req.page < 0 || req.limit <= 0) throw ApiError(Codes.BAD_REQUEST, "分页参数无效")
        val hits = orders.values.map { it.order }.filter { o ->
            req.columns.fold(true) { acc, col ->
                if (col.logic.equals("or", ignoreCase = true)) acc || holds(o, col) else acc && holds(o, col)
            }
        }
        val key = req.sort.removePrefix("-").ifEmpty { "id" }
        val sorted = hits.sortedWith { a, b -> compare(field(a, key), field(b, key)) }
            .let { if (req.sort.startsWith("-")) it.reversed() else it }
        OrderListOut(sorted.drop(req.page * req.limit).take(req.limit).map { it.out() }, hits.size)
    }

    fun withBillAndDetails(orderId: Int): OrderWithBillAndDetailsOut = synchronized(lock) {
        val o = orders[orderId] ?: throw ApiError(Codes.NOT_FOUND, "订单不存在")
        OrderWithBillAndDetailsOut(o.order.out(), bills[orderId], o.details)
    }

    /** A checkout's bill settles the order (Checkout.kt). */
    internal fun settle(orderId: Int, bill: BillOut) {
        bills[orderId] = bill.copy(paid_at = iso(bill.paid_at))
    }

    /** What the order's vouchers already paid. */
    internal fun voucherDeduct(orderId: Int): Double = redemptions[orderId].orEmpty().sumOf { it.deduct_amount.toDouble() }

    fun redemptions(orderId: Int): VoucherRedemptionListOut = synchronized(lock) {
        if (orderId !in orders) throw ApiError(Codes.NOT_FOUND, "订单不存在")
        val list = redemptions[orderId] ?: emptyList()
        VoucherRedemptionListOut(list.size, list)
    }

    private fun field(o: OrderOut, name: String): String = when (name) {
        "id" -> o.id.toString()
        "order_no" -> o.order_no
        "status" -> o.status.toString()
        "table_id" -> o.table_id.toString()
        "staff_id" -> o.staff_id.toString()
        "customer_count" -> o.customer_count.toString()
        "total_price" -> o.total_price.toString()
        "created_at" -> if ('T' in o.created_at) OffsetDateTime.parse(o.created_at).format(TIME) else o.created_at
        else -> throw ApiError(Codes.BAD_REQUEST, "不支持的查询字段: $name")
    }

    /**
     * The app reads an order's times as ISO date-times with an offset (utils/MyTimeUtils.kt); the
     * store keeps them as yyyy-MM-dd HH:mm:ss, in this machine's zone.
     */
    private fun OrderOut.out() = copy(created_at = iso(created_at))

    private fun iso(t: String): String = if ('T' in t) t else
        LocalDateTime.parse(t, TIME).atZone(ZoneId.systemDefault()).toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /** Numbers compare as numbers, other values as text (created_at is yyyy-MM-dd HH:mm:ss). */
    private fun compare(a: String, b: String): Int {
        val x = a.toDoubleOrNull()
        val y = b.toDoubleOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
    }

    /** like: % and _ are wildcards; a value without % matches anywhere in the field. */
    private fun holds(o: OrderOut, col: QueryColumnIn): Boolean {
        val v = field(o, col.name)
        return when (col.exp.trim().lowercase()) {
            "=" -> compare(v, col.value) == 0
            "!=", "<>" -> compare(v, col.value) != 0
            "<" -> compare(v, col.value) < 0
            "<=" -> compare(v, col.value) <= 0
            ">" -> compare(v, col.value) > 0
            ">=" -> compare(v, col.value) >= 0
            "like" -> {
                val pattern = if ('%' in col.value) col.value else "%${col.value}%"
                Regex(pattern.split('%').joinToString(".*") { part ->
                    part.split('_').joinToString(".") { Regex.escape(it) }
                }, RegexOption.IGNORE_CASE).matches(v)
            }
            else -> throw ApiError(Codes.BAD_REQUEST, "不支持的查询条件: ${col.exp}")
        }
    }

    companion object {
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val JSON = Json { ignoreUnknownKeys = true }
    }
}
