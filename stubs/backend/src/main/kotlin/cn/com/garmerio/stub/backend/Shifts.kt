/*
 * The stub backend's shift handover (network/api/ShiftApi.kt): the merchant's till passes from one
 * shift to the next. The current shift runs from the end of the last confirmed one (the seed's
 * shift.start while none is); its summary is computed from the Store's orders and the payments
 * taken since it began; confirming it keeps its bill (shift/bills) and starts the next shift.
 * Held by Store, which calls it under its lock; seeded from seed.json's "shift".
 */
package cn.com.garmerio.stub.backend

import kotlinx.serialization.Serializable

/** seed.json "shift": the first shift's start, shifts confirmed before, payments taken. */
@Serializable
data class ShiftSeed(
    val start: String = "2000-01-01 00:00:00",
    val orders: List<SeedOrder> = emptyList(), // orders settled by the payments below
    val payments: List<PaymentRec> = emptyList(),
    val bills: List<ShiftBillOut> = emptyList(),
)

/** One payment (data/Bill.kt's split by method); order_id 0 is a member's recharge. */
@Serializable
data class PaymentRec(
    val order_id: Int = 0,
    val cash: Double = 0.0,
    val wechat: Double = 0.0,
    val alipay: Double = 0.0,
    val member_balance: Double = 0.0,
    val customer_gift: Double = 0.0,
    val paid_at: String,
)

/** network/api/ShiftSummaryData.kt */
@Serializable
data class ShiftSummaryDataOut(
    val order_count: Long,
    val order_amount: Double,
    val in_cash: Double,
    val in_wechat: Double,
    val in_alipay: Double,
    val in_member_balance: Double,
    val in_customer_gift: Double,
    val in_recharge: Double,
    val uncollected_count: Long,
    val uncollected_amount: Double,
)

/** network/api/ShiftSummaryReply.kt */
@Serializable
data class ShiftSummaryReplyOut(
    val staff_id: Long,
    val staff_name_zh: String,
    val staff_name_ug: String,
    val shift_start: String,
    val shift_end: String,
    val summary: ShiftSummaryDataOut,
    val prev_keep_cash: Double?,
)

/** network/api/ShiftBillReply.kt */
@Serializable
data class ShiftBillOut(
    val id: Long,
    val merchant_id: Long,
    val staff_id: Long,
    val staff_name_zh: String,
    val staff_name_ug: String,
    val shift_start: String,
    val shift_end: String,
    val order_count: Long,
    val order_amount: Double,
    val in_cash: Double,
    val in_wechat: Double,
    val in_alipay: Double,
    val in_member_balance: Double,
    val in_customer_gift: Double,
    val in_recharge: Double,
    val uncollected_count: Long,
    val uncollected_amount: Double,
    val actual_cash: Double?,
    val handover_cash: Double?,
    val keep_cash: Double?,
    val cash_diff: Double?,
    val created_at: String,
)

/** network/api/ShiftBillsReply.kt */
@Serializable
data class ShiftBillsOut(val shift_bills: List<ShiftBillOut>, val total: Int)

class Shifts(private val seed: ShiftSeed) {
    internal val payments = seed.payments.toMutableList()
    private val bills = seed.bills.toMutableList()

    private val start: String get() = bills.lastOrNull()?.shift_end ?: seed.start

    /** The seed's settled orders turn paid (constants/OrderStatus.kt PAID). */
    fun markPaid(orders: MutableMap<Int, OrderWithDetailsOut>) {
        for (id in payments.map { it.order_id }.toSet()) {
            val o = orders[id] ?: continue
            orders[id] = o.copy(order = o.order.copy(status = PAID))
        }
    }

    /**
     * The current shift up to [now]: orders settled by its payments (count and amount), what came
     * in by each method (recharges too), and its orders still unpaid.
     */
    fun summary(me: StaffRec, orders: Collection<OrderWithDetailsOut>, now: String): ShiftSummaryReplyOut {
        val from = start
        val paid = payments.filter { it.paid_at >= from && it.paid_at <= now }
        val settledIds = paid.map { it.order_id }.filter { it != 0 }.toSet()
        val settled = orders.filter { it.order.id in settledIds }
        val open = orders.filter {
            it.order.status == ORDER_UNPAID && it.order.created_at >= from && it.order.created_at <= now
        }
        val data = ShiftSummaryDataOut(
            order_count = settled.size.toLong(),
            order_amount = money(settled.sumOf { it.order.total_price }),
            in_cash = money(paid.sumOf { it.cash }),
            in_wechat = money(paid.sumOf { it.wechat }),
            in_alipay = money(paid.sumOf { it.alipay }),
            in_member_balance = money(paid.sumOf { it.member_balance }),
            in_customer_gift = money(paid.sumOf { it.customer_gift }),
            in_recharge = money(paid.filter { it.order_id == 0 }.sumOf { it.cash + it.wechat + it.alipay }),
            uncollected_count = open.size.toLong(),
            uncollected_amount = money(open.sumOf { it.order.total_price }),
        )
        return ShiftSummaryReplyOut(me.id, me.name_zh, me.name_ug, from, now, data, bills.lastOrNull()?.keep_cash)
    }

    /**
     * Closes the current shift at [now] with the cash counted (handed over plus kept in the till)
     * against the cash expected (kept by the shift before plus the cash taken); the next shift
     * starts at [now] with [keep] in the till.
     */
    fun confirm(
        me: StaffRec, merchantId: Long, orders: Collection<OrderWithDetailsOut>, now: String,
        handover: Double?, keep: Double?,
    ): ShiftBillOut {
        val s = summary(me, orders, now)
        val d = s.summary
        val actual = if (handover == null && keep == null) null else money((handover ?: 0.0) + (keep ?: 0.0))
        val bill = ShiftBillOut(
            id = (bills.maxOfOrNull { it.id } ?: 0L) + 1, merchant_id = merchantId, staff_id = me.id,
            staff_name_zh = me.name_zh, staff_name_ug = me.name_ug, shift_start = s.shift_start, shift_end = now,
            order_count = d.order_count, order_amount = d.order_amount, in_cash = d.in_cash, in_wechat = d.in_wechat,
            in_alipay = d.in_alipay, in_member_balance = d.in_member_balance, in_customer_gift = d.in_customer_gift,
            in_recharge = d.in_recharge, uncollected_count = d.uncollected_count, uncollected_amount = d.uncollected_amount,
            actual_cash = actual, handover_cash = handover, keep_cash = keep,
            cash_diff = actual?.let { money(it - ((s.prev_keep_cash ?: 0.0) + d.in_cash)) },
            created_at = now,
        )
        bills += bill
        return bill
    }

    /** Confirmed shifts ending on [day] (yyyy-MM-dd) or in [month] (yyyy-MM), ids above [lastId]. */
    fun bills(day: String?, month: String?, lastId: Long, limit: Int): ShiftBillsOut {
        val hits = bills.filter { b ->
            (day.isNullOrEmpty() || b.shift_end.startsWith("$day ")) &&
                (month.isNullOrEmpty() || b.shift_end.startsWith("$month-"))
        }
        return ShiftBillsOut(hits.filter { it.id > lastId }.take(if (limit > 0) limit else Int.MAX_VALUE), hits.size)
    }

    /** A checkout's payment, taken now: it counts in the current shift. */
    fun record(p: PaymentRec) {
        payments += p
    }

    private fun money(v: Double) = Math.round(v * 100) / 100.0

    private companion object {
        const val PAID = 2
    }
}
