/*
 * Work on a table's open orders after ordering (the order-food screen): a dish returned
 * (order/return-food/{orderId}), a whole order cancelled (order/return-order/{orderId}), the kitchen
 * urged for a dish (order/urge-food/{orderId}), dishes moved to another order or table
 * (order/transfer-food), an order moved to another table (order/update-changing-table-by-tableId)
 * or merged into another order (order/update-changing-orderId-to-orderId). An order left with no
 * dishes is gone; a table left with no open order is empty again. Each operation answers the
 * tables whose status it touched, as the MQTT sync announces them.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime

private fun Store.openOrder(orderId: Int): OrderWithDetailsOut {
    val o = orders[orderId] ?: throw ApiError(Codes.NOT_FOUND, "订单不存在")
    if (o.order.status != ORDER_UNPAID) throw ApiError(Codes.BAD_REQUEST, "订单已结账")
    return o
}

private fun amountOf(d: OrderDetailOut) = if (d.food_is_particlable) d.food_weight.toDouble() else d.food_quantity.toDouble()

/**
 * Stores [order] with [details], its food count and total counted from them (gifts count no
 * price), less what its cash vouchers took off.
 */
private fun Store.put(order: OrderOut, details: List<OrderDetailOut>) {
    val total = (details.filter { !it.is_gift }.sumOf { it.price.toDouble() * amountOf(it) } - orderList.voucherDeduct(order.id))
        .coerceAtLeast(0.0)
    orders[order.id] = OrderWithDetailsOut(
        order.copy(
            food_count = details.sumOf { if (it.food_is_particlable) 1 else it.food_quantity },
            total_price = Math.round(total * 100) / 100.0,
        ),
        details,
    )
}

/** Each table's status after a change: dining with an open order (its latest), else empty. */
private fun Store.settle(tableIds: Collection<Int>, event: String): List<TableChange> = tableIds.distinct().map { id ->
    val t = tables.first { it.id == id }
    val open = orders.values.filter { it.order.table_id == id && it.order.status == ORDER_UNPAID }.map { it.order.id }
    t.current_order_id = if (t.current_order_id in open) t.current_order_id else open.lastOrNull()
    t.status = if (open.isEmpty()) TABLE_EMPTY else TABLE_DINING
    TableChange(id, t.status, event)
}

/** Takes [quantity] (or [weight] of a weighed dish) off the line [detailId] of [o]: what is left, what was taken. */
private fun Store.split(o: OrderWithDetailsOut, detailId: Int, foodId: Int?, quantity: Int, weight: Float): Pair<List<OrderDetailOut>, OrderDetailOut> {
    val d = o.details.firstOrNull { it.id == detailId && (foodId == null || it.food_id == foodId) }
        ?: throw ApiError(Codes.NOT_FOUND, "订单中没有该菜品")
    val rest = if (d.food_is_particlable) {
        if (weight <= 0f) throw ApiError(Codes.BAD_REQUEST, "重量必须大于0")
        if (weight > d.food_weight + 0.0001f) throw ApiError(Codes.BAD_REQUEST, "重量不能大于原订单重量")
        d.copy(food_weight = Math.round((d.food_weight - weight) * 100) / 100f)
    } else {
        if (quantity <= 0) throw ApiError(Codes.BAD_REQUEST, "数量必须大于0")
        if (quantity > d.food_quantity) throw ApiError(Codes.BAD_REQUEST, "数量不能大于原订单数量")
        d.copy(food_quantity = d.food_quantity - quantity)
    }
    val taken = if (d.food_is_particlable) d.copy(food_weight = weight) else d.copy(food_quantity = quantity)
    val left = o.details.mapNotNull { if (it.id != detailId) it else rest.takeIf { r -> amountOf(r) > 0 } }
    return left to taken
}

/** Stores [o] with [details], or drops it when none are left; then settles its table. */
private fun Store.keepOrDrop(o: OrderWithDetailsOut, details: List<OrderDetailOut>, event: String): List<TableChange> {
    if (details.isEmpty()) orders.remove(o.order.id) else put(o.order, details)
    return settle(listOf(o.order.table_id), event)
}

/** order/return-food/{orderId}: the food's id is the reply. */
fun Store.returnFood(orderId: Int, detailId: Int, foodId: Int, quantity: Int, weight: Float): Pair<Int, List<TableChange>> = synchronized(this) {
    val o = openOrder(orderId)
    val (left, _) = split(o, detailId, foodId, quantity, weight)
    foodId to keepOrDrop(o, left, "food_returned")
}

/** order/return-order/{orderId}: the whole order is cancelled. */
fun Store.returnOrder(orderId: Int): Pair<Int, List<TableChange>> = synchronized(this) {
    val o = openOrder(orderId)
    orderId to keepOrDrop(o, emptyList(), "order_returned")
}

/** order/urge-food/{orderId}: the line's urge count grows by one; the line's id is the reply. */
fun Store.urgeFood(orderId: Int, detailId: Int): Int = synchronized(this) {
    val o = openOrder(orderId)
    if (o.details.none { it.id == detailId }) throw ApiError(Codes.NOT_FOUND, "订单中没有该菜品")
    orders[orderId] = o.copy(details = o.details.map { if (it.id == detailId) it.copy(urge_count = it.urge_count + 1) else it })
    detailId
}

/**
 * order/transfer-food: the amount moves to the order [toOrderId], or to the table [toTableId]'s
 * new order; the receiving order's id is the reply.
 */
fun Store.transferFood(
    staffId: Long, fromOrderId: Int, detailId: Int, foodId: Int, quantity: Int, weight: Float, toOrderId: Int?, toTableId: Int?,
): Pair<Int, List<TableChange>> = synchronized(this) {
    val from = openOrder(fromOrderId)
    val to = when {
        toOrderId != null -> openOrder(toOrderId).also {
            if (toOrderId == fromOrderId) throw ApiError(Codes.BAD_REQUEST, "没有必要转给当前订单自己")
        }
        toTableId != null -> newOrder(staffId, toTableId)
        else -> throw ApiError(Codes.BAD_REQUEST, "缺少转入的订单或餐桌")
    }
    val (left, taken) = split(from, detailId, foodId, quantity, weight)
    put(to.order, to.details + taken.copy(id = nextDetailId++, urge_count = 0))
    val changes = keepOrDrop(from, left, "food_transferred") + settle(listOf(to.order.table_id), "food_transferred")
    to.order.id to changes
}

/** An empty order opened on [tableId] (the store keeps it once it holds a dish). */
private fun Store.newOrder(staffId: Long, tableId: Int): OrderWithDetailsOut {
    val t = tables.firstOrNull { it.id == tableId } ?: throw ApiError(Codes.NOT_FOUND, "餐桌不存在")
    val staffOf = orders.values.firstOrNull { it.order.staff_id == staffId }?.order?.meta_info?.staff
    val id = (orders.keys.maxOrNull() ?: 0) + 1
    val createdAt = LocalDateTime.now().format(Store.TIME)
    val order = OrderOut(
        id = id, order_no = createdAt.filter { it.isDigit() } + "%04d".format(id), status = ORDER_UNPAID,
        customer_count = 0, food_count = 0, total_price = 0.0, table_id = t.id, staff_id = staffId,
        meta_info = MetaInfoOut(staffOf ?: SimpleInfoOut(staffId, "", ""), SimpleDataOut(t.id, t.name_zh, t.name_ug)),
        descriptions = emptyList(), created_at = createdAt, plate_number = "",
    )
    return OrderWithDetailsOut(order, emptyList())
}

/** order/update-changing-table-by-tableId/{orderId}: the order moves to [tableId]. */
fun Store.changeTable(orderId: Int, tableId: Int): Pair<Int, List<TableChange>> = synchronized(this) {
    val o = openOrder(orderId)
    val t = tables.firstOrNull { it.id == tableId } ?: throw ApiError(Codes.NOT_FOUND, "餐桌不存在")
    if (t.id == o.order.table_id) throw ApiError(Codes.BAD_REQUEST, "该订单已在本桌，无需换台")
    orders[orderId] = o.copy(order = o.order.copy(table_id = t.id,
        meta_info = o.order.meta_info.copy(table = SimpleDataOut(t.id, t.name_zh, t.name_ug))))
    t.current_order_id = orderId
    orderId to settle(listOf(o.order.table_id, t.id), "table_changed")
}

/** order/update-changing-orderId-to-orderId: [originalId]'s dishes join [targetId], whose id is the reply. */
fun Store.mergeOrder(originalId: Int, targetId: Int): Pair<Int, List<TableChange>> = synchronized(this) {
    val from = openOrder(originalId)
    val to = openOrder(targetId)
    if (originalId == targetId) throw ApiError(Codes.BAD_REQUEST, "不能并入订单自己")
    put(to.order.copy(descriptions = to.order.descriptions + from.order.descriptions.filter { it !in to.order.descriptions }),
        to.details + from.details)
    orders.remove(originalId)
    targetId to settle(listOf(from.order.table_id, to.order.table_id), "order_merged")
}
