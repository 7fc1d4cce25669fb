/*
 * Batch ordering and batch cash checkout from the dine page. order/make-batch-order opens the same
 * order on each of several empty tables (each becomes DINING with its new order); the reply is the
 * new orders' ids. order/batch-checkout-with-cash settles every unpaid order of several dining
 * tables with cash: each order becomes paid with a bill (kept with the order list's bills,
 * OrderList.kt) and each table becomes EMPTY; the reply is the settled orders' ids.
 * Both refuse the whole batch when one table does not qualify, and change nothing then.
 */
package cn.com.garmerio.stub.backend

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** data/MakeBatchOrderRequest.kt: table_ids, customer_count, descriptions, foods, gift_foods, plate_number. */
fun Store.makeBatchOrder(
    staffId: Long, tableIds: List<Int>, customerCount: Int, descriptions: List<Int>,
    foods: List<OrderFoodReq>, giftFoods: List<OrderFoodReq>, plateNumber: String,
): Pair<List<Int>, List<TableChange>> = synchronized(this) {
    if (tableIds.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "未选择桌台")
    if (tableIds.toSet().size != tableIds.size) throw ApiError(Codes.BAD_REQUEST, "桌台重复")
    for (id in tableIds) {
        val t = tables.firstOrNull { it.id == id } ?: throw ApiError(Codes.NOT_FOUND, "餐桌不存在: $id")
        if (t.status != TABLE_EMPTY) throw ApiError(Codes.BAD_REQUEST, "${t.name_zh}不是空闲桌台")
    }
    val made = tableIds.map { makeTableOrder(staffId, it, customerCount, descriptions, foods, giftFoods, plateNumber) }
    made.map { it.first } to made.map { it.second }
}

/** The body {"table_ids":[...]} of OrderRepo.batchCheckoutWithCash. */
fun Store.batchCheckoutWithCash(tableIds: List<Int>): Pair<List<Int>, List<TableChange>> = synchronized(this) {
    if (tableIds.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "未选择桌台")
    val chosen = tableIds.distinct().map { id ->
        val t = tables.firstOrNull { it.id == id } ?: throw ApiError(Codes.NOT_FOUND, "餐桌不存在: $id")
        if (t.status != TABLE_DINING) throw ApiError(Codes.BAD_REQUEST, "${t.name_zh}不是就餐中的桌台")
        t
    }
    val paidAt = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    val settled = chosen.flatMap { t ->
        val unpaid = orders.values.filter { it.order.table_id == t.id && it.order.status == ORDER_UNPAID }
        unpaid.forEach { o ->
            orders[o.order.id] = o.copy(order = o.order.copy(status = ORDER_PAID))
            val total = o.order.total_price.toFloat()
            orderList.bills[o.order.id] = BillOut(id = o.order.id, total_price = total, cash = total, wechat = 0f,
                alipay = 0f, paid_at = paidAt)
        }
        t.status = TABLE_EMPTY
        t.current_order_id = null
        unpaid.map { it.order.id }
    }
    settled to chosen.map { TableChange(it.id, it.status, "order_paid") }
}
