/*
 * The stub backend's statistics (network/api/StatisticApi.kt and order-detail/by-day): computed on
 * each call from the Store's orders, the bills that settled them (OrderList.kt's paid orders and
 * the payments of Shifts.kt), the members' recharges (Members.kt) and the staff. A time belongs to
 * the business day it falls in: a day runs from the merchant's business_day_cut_hour to the same
 * hour of the next day. An order counts in the day its bill was paid; an unpaid one in the day it
 * was opened. Held by Store and called under its lock.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable

/** data/StatisticsForDay.kt */
@Serializable
data class StatisticsForDayOut(
    val pending_amount: Double, val collected_amount: Double, val uncollected_amount: Double,
    val wechat_amount: Double, val alipay_amount: Double, val cash_amount: Double,
    val member_balance_amount: Double, val customer_gift_amount: Double,
    val recharge_amount: Double, val gift_amount: Double,
    val pending_count: Int, val collected_count: Int, val uncollected_count: Int,
)

/** data/MoneyStatisticBill.kt */
@Serializable
data class MoneyStatisticBillOut(
    val total_price: Double, val in_cash: Double, val in_wechat: Double, val in_wechat_personal: Double = 0.0,
    val in_alipay: Double, val in_alipay_personal: Double = 0.0, val in_member_balance: Double, val in_customer_gift: Double,
)

/** data/RankingItem.kt and data/DateRanking.kt */
@Serializable
data class RankingItemOut(
    val id: Int, val name_ug: String, val name_zh: String,
    val amount_record: Double, val weight_record: Double, val quantity_record: Double,
)

@Serializable
data class DateRankingOut(
    val date: String, val amount_record: List<RankingItemOut>, val quantity_record: List<RankingItemOut>,
    val weight_record: List<RankingItemOut>,
)

/** data/StaffStatisticItem.kt and data/StaffStatistic.kt */
@Serializable
data class StaffStatisticItemOut(
    val staff_id: Long, val name_zh: String, val name_ug: String, val order_count: Long, val food_count: Long,
    val amount: Double, val pos_food_count: Long = 0, val pos_amount: Double = 0.0,
    val ret_food_count: Long = 0, val ret_amount: Double = 0.0,
)

@Serializable
data class StaffStatisticOut(val mode: String, val start: String, val end: String, val items: List<StaffStatisticItemOut>)

class Statistics(
    private val lock: Any,
    private val orders: Map<Int, OrderWithDetailsOut>,
    private val tables: List<TableRec>,
    private val categories: List<CategoryRec>,
    private val staff: List<StaffRec>,
    private val orderList: OrderList,
    private val shifts: Shifts,
    private val members: Members,
    private val cutHour: () -> Int,
) {
    /** One payment: what came in by each method for an order (order 0: a member's recharge). */
    private class Pay(
        val orderId: Int, val cash: Double, val wechat: Double, val alipay: Double,
        val member: Double, val gift: Double, val at: LocalDateTime,
    ) {
        val sum get() = cash + wechat + alipay + member + gift
    }

    private fun pays(): List<Pay> =
        orderList.bills.map { (id, b) ->
            val at = OffsetDateTime.parse(b.paid_at).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
            Pay(id, b.cash.d(), b.wechat.d(), b.alipay.d(), b.member_balance.d(), b.customer_gift.d(), at)
        } + shifts.payments.map {
            Pay(it.order_id, it.cash, it.wechat, it.alipay, it.member_balance, it.customer_gift, time(it.paid_at))
        }

    /** The business day (yyyy-MM-dd) of a time. */
    private fun day(t: LocalDateTime) = t.minusHours(cutHour().toLong()).toLocalDate().toString()

    /** [period] is a day (yyyy-MM-dd) or a month (yyyy-MM). */
    private fun inPeriod(t: LocalDateTime, period: String) = day(t).startsWith(period)

    /** Orders paid in [period] with their payments. */
    private fun paidIn(period: String): List<Pair<OrderWithDetailsOut, List<Pay>>> =
        pays().filter { it.orderId != 0 && inPeriod(it.at, period) }.groupBy { it.orderId }
            .mapNotNull { (id, p) -> orders[id]?.let { it to p } }

    /** statistic_bill/today/{day}?area_ids=: the day's takings, of the tables in those areas when given. */
    fun forDay(day: String, areaIds: String?): StatisticsForDayOut = synchronized(lock) {
        val areas = areaIds?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet()
        fun inAreas(o: OrderWithDetailsOut) = areas == null || tables.firstOrNull { it.id == o.order.table_id }?.area_id in areas
        val paid = paidIn(day).filter { inAreas(it.first) }
        val p = paid.flatMap { it.second }
        val short = paid.map { (o, ps) -> o.order.total_price - ps.sumOf { it.sum } }.filter { it > 0.005 }
        val pending = orders.values.filter { it.order.status == ORDER_UNPAID && inAreas(it) && inPeriod(time(it.order.created_at), day) }
        // recharges belong to no area
        val recharges = if (areas != null) emptyList() else members.balanceRecords.filter { it.type == "充值" && inPeriod(time(it.created_at), day) }
        val rechargedAtTill = if (areas != null) 0.0 else pays().filter { it.orderId == 0 && inPeriod(it.at, day) }.sumOf { it.sum }
        StatisticsForDayOut(
            pending_amount = money(pending.sumOf { it.order.total_price }),
            collected_amount = money(p.sumOf { it.sum }),
            uncollected_amount = money(short.sum()),
            wechat_amount = money(p.sumOf { it.wechat }),
            alipay_amount = money(p.sumOf { it.alipay }),
            cash_amount = money(p.sumOf { it.cash }),
            member_balance_amount = money(p.sumOf { it.member }),
            customer_gift_amount = money(p.sumOf { it.gift }),
            recharge_amount = money(rechargedAtTill + recharges.sumOf { it.amount - it.gift_amount }),
            gift_amount = money(recharges.sumOf { it.gift_amount }),
            pending_count = pending.size,
            collected_count = paid.size,
            uncollected_count = short.size,
        )
    }

    /** statistic_bill/day/{day} and month/{month}: what the orders paid in the period brought in, by method. */
    fun bill(period: String): MoneyStatisticBillOut = synchronized(lock) {
        val p = paidIn(period).flatMap { it.second }
        MoneyStatisticBillOut(
            total_price = money(p.sumOf { it.sum }), in_cash = money(p.sumOf { it.cash }),
            in_wechat = money(p.sumOf { it.wechat }), in_alipay = money(p.sumOf { it.alipay }),
            in_member_balance = money(p.sumOf { it.member }), in_customer_gift = money(p.sumOf { it.gift }),
        )
    }

    /** order-detail/by-day/{day}: the lines of the orders paid that day. */
    fun detailsOfDay(day: String): List<OrderDetailOut> = synchronized(lock) { paidIn(day).flatMap { it.first.details } }

    /**
     * statistic_bill/day_ranking, month_ranking (by food) and day_category_ranking,
     * month_category_ranking (by category): the sold (not gift) lines of the orders paid in the
     * period, summed, most first; weight_record holds the weighed foods by weight.
     */
    fun ranking(period: String, byCategory: Boolean): DateRankingOut = synchronized(lock) {
        val lines = paidIn(period).flatMap { it.first.details }.filter { !it.is_gift }
        val items = lines.groupBy { if (byCategory) it.food_category_id else it.food_id }.map { (id, ls) ->
            val cat = categories.first { c -> c.id == ls[0].food_category_id }
            val (zh, ug) = if (byCategory) cat.name_zh to cat.name_ug else cat.foods.first { it.id == id }.let { it.name_zh to it.name_ug }
            RankingItemOut(
                id, ug, zh,
                amount_record = money(ls.sumOf { it.price.d() * if (it.food_is_particlable) it.food_weight.d() else it.food_quantity.toDouble() }),
                weight_record = money(ls.sumOf { it.food_weight.d() }),
                quantity_record = ls.sumOf { it.food_quantity }.toDouble(),
            )
        }
        DateRankingOut(
            period, items.sortedByDescending { it.amount_record }, items.sortedByDescending { it.quantity_record },
            items.filter { it.weight_record > 0 }.sortedByDescending { it.weight_record },
        )
    }

    /** staff_statistic?mode=date|month&start&end: each staff's orders paid from start to end (days or months). */
    fun staff(mode: String, start: String, end: String): StaffStatisticOut = synchronized(lock) {
        val paid = pays().filter { it.orderId != 0 }.filter { p ->
            val d = day(p.at).let { if (mode == "month") it.take(7) else it }
            d >= start && d <= end
        }.mapNotNull { orders[it.orderId] }.distinctBy { it.order.id }
        StaffStatisticOut(mode, start, end, staff.map { s ->
            val mine = paid.filter { it.order.staff_id == s.id }
            StaffStatisticItemOut(
                s.id, s.name_zh, s.name_ug, mine.size.toLong(), mine.sumOf { it.order.food_count }.toLong(),
                money(mine.sumOf { it.order.total_price }),
            )
        })
    }

    private fun Float.d() = toString().toDouble()

    private fun money(v: Double) = Math.round(v * 100) / 100.0

    private fun time(s: String): LocalDateTime =
        if ('T' in s) OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime() else LocalDateTime.parse(s, TIME)

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
