/*
 * The stub backend's checkout (the app's checkout screen): an unpaid order is settled by one bill
 * paying what is due (its total, less what its cash vouchers took off) in cash, from a member's
 * balance, or with a customer gift card's deduction and the rest by another method. Settling
 * marks the order paid, keeps its bill (OrderList.kt serves it with order/with-bill-and-details),
 * records the payment for the shift (Shifts.kt) and frees the table once no unpaid order stays on
 * it. A fast-food order is made and paid in cash at once. The plate number is saved to an order.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime
import kotlinx.serialization.Serializable

/** data/MemberBalanceCheckoutReply.kt */
@Serializable
data class MemberBalanceCheckoutReplyOut(
    val order_id: Int, val bill_id: Int, val member_id: Int, val member_no: String, val member_name: String,
    val member_phone: String, val paid_amount: Double, val balance_before: Double, val balance_after: Double,
    val earned_points: Int, val points_after: Int,
)

/** data/CustomerGiftCheckoutReply.kt */
@Serializable
data class CustomerGiftCheckoutReplyOut(
    val order_id: Long, val bill_id: Long, val customer_phone: String, val customer_name: String,
    val total_amount: Double, val gift_used: Double, val cash_paid: Double, val wechat_paid: Double,
    val alipay_paid: Double, val member_paid: Double, val gift_remaining: Double, val per_use_limit: Double,
    val payment_method: String,
)

private fun money(v: Double) = Math.round(v * 100) / 100.0

internal fun Store.unpaid(orderId: Int): OrderWithDetailsOut {
    val o = orders[orderId] ?: throw ApiError(Codes.NOT_FOUND, "订单不存在")
    if (o.order.status != ORDER_UNPAID) throw ApiError(Codes.BAD_REQUEST, "订单已结账")
    return o
}

/** What is left to pay on the order: its total, which its cash vouchers already lowered (Vouchers.kt). */
internal fun Store.due(o: OrderWithDetailsOut) = o.order.total_price

/** Marks the order paid with [bill]'s payment; the table's change once no unpaid order stays on it. */
internal fun Store.settle(o: OrderWithDetailsOut, bill: BillOut): TableChange {
    val id = o.order.id
    orders[id] = o.copy(order = o.order.copy(status = ORDER_PAID))
    orderList.settle(id, bill)
    shifts.record(PaymentRec(id, bill.cash.toDouble(), bill.wechat.toDouble(), bill.alipay.toDouble(),
        bill.member_balance.toDouble(), bill.customer_gift.toDouble(), bill.paid_at))
    val table = tables.first { it.id == o.order.table_id }
    val open = orders.values.firstOrNull { it.order.table_id == table.id && it.order.status == ORDER_UNPAID }
    table.current_order_id = open?.order?.id
    if (open == null) table.status = TABLE_EMPTY
    return TableChange(table.id, table.status, "order_paid")
}

internal fun bill(
    o: OrderWithDetailsOut, cash: Double = 0.0, wechat: Double = 0.0, alipay: Double = 0.0, member: Double = 0.0,
    memberId: Int = 0, memberNo: String = "", gift: Double = 0.0, giftPhone: String = "",
) = BillOut(
    id = o.order.id, total_price = o.order.total_price.toFloat(), cash = cash.toFloat(), wechat = wechat.toFloat(),
    alipay = alipay.toFloat(), member_balance = member.toFloat(), member_id = memberId, member_no = memberNo,
    customer_gift = gift.toFloat(), customer_gift_phone = giftPhone, paid_at = LocalDateTime.now().format(Store.TIME),
)

/** order/update-plate-number/{id} */
fun Store.updatePlateNumber(orderId: Int, plate: String): Int = synchronized(this) {
    val o = unpaid(orderId)
    orders[orderId] = o.copy(order = o.order.copy(plate_number = plate.trim()))
    orderId
}

/** order/checkout-with-cash/{id}: the whole due amount in cash; a member (id not 0) goes on the bill. */
fun Store.checkoutWithCash(orderId: Int, memberId: Int): TableChange = synchronized(this) {
    val o = unpaid(orderId)
    val no = if (memberId != 0) members.memberNo(memberId) else ""
    settle(o, bill(o, cash = due(o), memberId = memberId, memberNo = no))
}

/** order/checkout-with-member-balance/{id}: the due amount from the member's balance. */
fun Store.checkoutWithMemberBalance(orderId: Int, memberId: Int, password: String): Pair<MemberBalanceCheckoutReplyOut, TableChange> =
    synchronized(this) {
        val o = unpaid(orderId)
        val amount = due(o)
        val (before, after) = members.pay(memberId, password, amount, o.order.order_no)
        val change = settle(o, bill(o, member = amount, memberId = memberId, memberNo = after.member_no))
        MemberBalanceCheckoutReplyOut(orderId, orderId, memberId, after.member_no, after.name, after.phone, amount,
            before.balance, after.balance, 0, after.points) to change
    }

/**
 * order/checkout-with-customer-gift/{id}: the gift card of [phone] pays [gift] (within its per-use
 * limit and balance, and no more than is due); the method named pays what the app sends for it
 * (the rest, less any round-off the cashier gave).
 */
fun Store.checkoutWithCustomerGift(
    orderId: Int, phone: String, gift: Double, method: String, cash: Double, wechat: Double, alipay: Double,
    member: Double, memberId: Int, memberPassword: String,
): Pair<CustomerGiftCheckoutReplyOut, TableChange> = synchronized(this) {
    val o = unpaid(orderId)
    val due = due(o)
    if (gift > due) throw ApiError(Codes.BAD_REQUEST, "赠送金抵扣超过应付金额")
    val card = customerGifts.byPhone(phone)
    val paid = when (method) {
        "cash" -> doubleArrayOf(cash, 0.0, 0.0, 0.0)
        "wechat" -> doubleArrayOf(0.0, wechat, 0.0, 0.0)
        "alipay" -> doubleArrayOf(0.0, 0.0, alipay, 0.0)
        "member" -> doubleArrayOf(0.0, 0.0, 0.0, member)
        else -> throw ApiError(Codes.BAD_REQUEST, "不支持的支付方式: $method")
    }
    if (card.status != 1) throw ApiError(Codes.BAD_REQUEST, "赠送金账户已冻结")
    if (gift <= 0.0 || gift > card.per_use_limit) throw ApiError(Codes.BAD_REQUEST, "超过单次限额")
    if (gift > card.remaining_amount) throw ApiError(Codes.BAD_REQUEST, "赠送金余额不足")
    var memberNo = ""
    if (paid[3] > 0.0) memberNo = members.pay(memberId, memberPassword, paid[3], o.order.order_no).second.member_no
    val usage = customerGifts.deduct(card.id, orderId.toLong(), o.order.order_no, gift, o.order.total_price, paid[0])
    val change = settle(o, bill(o, cash = paid[0], wechat = paid[1], alipay = paid[2], member = paid[3],
        memberId = if (paid[3] > 0.0) memberId else 0, memberNo = memberNo, gift = gift, giftPhone = card.phone))
    CustomerGiftCheckoutReplyOut(orderId.toLong(), orderId.toLong(), card.phone, card.customer_name, o.order.total_price,
        usage.used_amount, paid[0], paid[1], paid[2], paid[3], usage.remaining_after, card.per_use_limit, method) to change
}

/** order/fast-food-make-cash-order: the order is made on its table and paid in cash at once. */
fun Store.makeFastFoodCashOrder(
    staffId: Long, tableId: Int, customerCount: Int, descriptions: List<Int>, foods: List<OrderFoodReq>,
    giftFoods: List<OrderFoodReq>, plateNumber: String,
): Int = synchronized(this) {
    val id = (orders.keys.maxOrNull() ?: 0) + 1
    val o = buildOrder(id, tableId, staffId, customerCount, descriptions, foods, giftFoods, plateNumber,
        LocalDateTime.now().format(Store.TIME))
    orders[id] = o
    val paid = bill(o, cash = o.order.total_price)
    orders[id] = o.copy(order = o.order.copy(status = ORDER_PAID))
    orderList.settle(id, paid)
    shifts.record(PaymentRec(id, cash = o.order.total_price, paid_at = paid.paid_at))
    id
}
