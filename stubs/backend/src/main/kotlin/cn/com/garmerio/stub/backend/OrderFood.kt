/*
 * Ordering at a table, beyond opening the order (Store.makeTableOrder): foods added to an open
 * order (order/add-food/{orderId}). The added foods are priced from the menu as an order's are,
 * become new details of the order, and its food count and total grow by them.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime

/** Adds [foods] and [giftFoods] to the unpaid order [orderId]; the order's id is the reply. */
fun Store.addFood(
    staffId: Long, orderId: Int, descriptions: List<Int>, foods: List<OrderFoodReq>, giftFoods: List<OrderFoodReq>,
    voucherFoods: List<OrderFoodReq> = emptyList(), voucherCode: String = "",
): Int = synchronized(this) {
    val old = orders[orderId] ?: throw ApiError(Codes.NOT_FOUND, "订单不存在")
    if (old.order.status != ORDER_UNPAID) throw ApiError(Codes.BAD_REQUEST, "订单已结账，不能加菜")
    val added = buildOrder(orderId, old.order.table_id, staffId, 0, descriptions, foods, giftFoods, "",
        LocalDateTime.now().format(Store.TIME), voucherFoods, voucherCode)
    if (voucherFoods.isNotEmpty()) vouchers.order(voucherCode, orderId, old.order.order_no)
    val total = old.order.total_price + added.order.total_price
    orders[orderId] = OrderWithDetailsOut(
        old.order.copy(
            food_count = old.order.food_count + added.order.food_count,
            total_price = Math.round(total * 100) / 100.0,
            descriptions = old.order.descriptions + added.order.descriptions.filter { it !in old.order.descriptions },
        ),
        old.details + added.details,
    )
    orderId
}
