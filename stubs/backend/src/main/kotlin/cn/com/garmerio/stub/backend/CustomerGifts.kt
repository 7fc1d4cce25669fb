/*
 * Customer gift cards (the app's customer-gift/ endpoints): a balance per customer phone that staff
 * create, add to and adjust, and that checkouts deduct from, each change kept as a record. Built
 * from the seed's customer_gifts (their usages replayed as deductions); held by Store.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable

// ---- seed ----

/** A gift card of the seed; its usages are deducted from total_amount in order. */
@Serializable
data class CustomerGiftSeed(
    val id: Long,
    val phone: String,
    val customer_name: String = "",
    val total_amount: Double,
    val per_use_limit: Double = 50.0,
    val status: Int = 1,
    val remark: String = "",
    val created_at: String,
    val usages: List<GiftUsageSeed> = emptyList(),
)

@Serializable
data class GiftUsageSeed(
    val order_id: Long,
    val order_no: String,
    val used_amount: Double,
    val total_order_amount: Double,
    val cash_paid: Double = 0.0,
    val created_at: String,
)

// ---- payloads (keys as data/CustomerGift*.kt) ----

@Serializable
data class CustomerGiftOut(
    val id: Long,
    val phone: String,
    val customer_name: String,
    val total_amount: Double,
    val remaining_amount: Double,
    val per_use_limit: Double,
    val status: Int,
    val remark: String,
    val created_at: String,
    val updated_at: String,
    val last_used_at: String,
)

@Serializable
data class CustomerGiftListOut(val total: Int, val gifts: List<CustomerGiftOut>)

/** data/CustomerGift{Usage,Recharge,Adjustment}RecordsResponse.kt */
@Serializable
data class GiftRecordsOut<T>(val total: Int, val records: List<T>)

@Serializable
data class GiftUsageOut(
    val id: Long,
    val customer_gift_id: Long,
    val order_id: Long,
    val order_no: String,
    val used_amount: Double,
    val remaining_before: Double,
    val remaining_after: Double,
    val cash_paid: Double,
    val total_order_amount: Double,
    val created_at: String,
)

@Serializable
data class GiftRechargeOut(
    val id: Long,
    val customer_gift_id: Long,
    val amount: Double,
    val per_use_limit: Double,
    val source_order_id: Long,
    val operator_id: Long,
    val operator_name: String,
    val remark: String,
    val created_at: String,
)

@Serializable
data class GiftAdjustmentOut(
    val id: Long,
    val customer_gift_id: Long,
    val adjustment_amount: Double,
    val amount_before: Double,
    val amount_after: Double,
    val adjustment_type: Int,
    val operator_id: Long,
    val operator_name: String,
    val remark: String,
    val created_at: String,
)

class CustomerGifts(seed: List<CustomerGiftSeed>) {
    private val gifts = LinkedHashMap<Long, CustomerGiftOut>()
    private val usages = ArrayList<GiftUsageOut>()
    private val recharges = ArrayList<GiftRechargeOut>()
    private val adjustments = ArrayList<GiftAdjustmentOut>()

    init {
        for (g in seed) {
            gifts[g.id] = CustomerGiftOut(g.id, g.phone, g.customer_name, g.total_amount, g.total_amount,
                g.per_use_limit, g.status, g.remark, g.created_at, g.created_at, "")
            for (u in g.usages) deduct(g.id, u.order_id, u.order_no, u.used_amount, u.total_order_amount, u.cash_paid, u.created_at)
        }
    }

    /** customer-gift/list: phone or name containing the keyword, newest first, one page. */
    @Synchronized
    fun list(keyword: String, page: Int, pageSize: Int): CustomerGiftListOut {
        val k = keyword.trim()
        val hits = gifts.values.filter { k.isEmpty() || it.phone.contains(k) || it.customer_name.contains(k) }
            .sortedByDescending { it.id }
        return CustomerGiftListOut(hits.size, page(hits, page, pageSize))
    }

    /** customer-gift/: a new card for a phone that has none, its whole amount remaining. */
    @Synchronized
    fun create(phone: String, name: String, total: Double, perUseLimit: Double, remark: String): CustomerGiftOut {
        val p = phone.trim()
        if (p.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "请输入手机号")
        if (total <= 0.0) throw ApiError(Codes.BAD_REQUEST, "赠送金额必须大于0")
        if (perUseLimit <= 0.0) throw ApiError(Codes.BAD_REQUEST, "单次限额必须大于0")
        if (gifts.values.any { it.phone == p }) throw ApiError(Codes.BAD_REQUEST, "该手机号已有赠送金账户")
        val id = (gifts.keys.maxOrNull() ?: 0) + 1
        val now = now()
        return CustomerGiftOut(id, p, name.trim(), money(total), money(total), money(perUseLimit), 1, remark.trim(),
            now, now, "").also { gifts[id] = it }
    }

    /** customer-gift/{id}/add-amount: the amount adds to the total and the balance; the limit is replaced. */
    @Synchronized
    fun addAmount(id: Long, amount: Double, perUseLimit: Double, sourceOrderId: Long, remark: String, operator: StaffRec): CustomerGiftOut {
        val g = gift(id)
        if (amount <= 0.0) throw ApiError(Codes.BAD_REQUEST, "追加金额必须大于0")
        if (perUseLimit <= 0.0) throw ApiError(Codes.BAD_REQUEST, "单次限额必须大于0")
        val now = now()
        recharges += GiftRechargeOut(recharges.size + 1L, id, money(amount), money(perUseLimit), sourceOrderId,
            operator.id, operator.name_zh, remark.trim(), now)
        return g.copy(total_amount = money(g.total_amount + amount), remaining_amount = money(g.remaining_amount + amount),
            per_use_limit = money(perUseLimit), updated_at = now).also { gifts[id] = it }
    }

    /**
     * customer-gift/{id}/adjust: type 1 adds to the balance, type 2 takes from it (no more than
     * remains), type 3 takes all that remains whatever the amount sent.
     */
    @Synchronized
    fun adjust(id: Long, amount: Double, type: Int, remark: String, operator: StaffRec): CustomerGiftOut {
        val g = gift(id)
        val before = g.remaining_amount
        val change = if (type == 3) before else money(amount)
        if (type !in 1..3) throw ApiError(Codes.BAD_REQUEST, "调整类型无效")
        if (change <= 0.0) throw ApiError(Codes.BAD_REQUEST, "调整金额必须大于0")
        val after = money(if (type == 1) before + change else before - change)
        if (after < 0.0) throw ApiError(Codes.BAD_REQUEST, "赠送金余额不足")
        val now = now()
        adjustments += GiftAdjustmentOut(adjustments.size + 1L, id, change, before, after, type, operator.id,
            operator.name_zh, remark.trim(), now)
        return g.copy(remaining_amount = after, updated_at = now).also { gifts[id] = it }
    }

    /** A checkout paying [used] of an order from the card: at most its per-use limit and its balance. */
    @Synchronized
    fun deduct(id: Long, orderId: Long, orderNo: String, used: Double, orderTotal: Double, cashPaid: Double,
               at: String = now()): GiftUsageOut {
        val g = gift(id)
        if (g.status != 1) throw ApiError(Codes.BAD_REQUEST, "赠送金账户已冻结")
        if (used <= 0.0 || used > g.per_use_limit) throw ApiError(Codes.BAD_REQUEST, "超过单次限额")
        if (used > g.remaining_amount) throw ApiError(Codes.BAD_REQUEST, "赠送金余额不足")
        val after = money(g.remaining_amount - used)
        gifts[id] = g.copy(remaining_amount = after, updated_at = at, last_used_at = at)
        return GiftUsageOut(usages.size + 1L, id, orderId, orderNo, money(used), g.remaining_amount, after,
            money(cashPaid), money(orderTotal), at).also { usages += it }
    }

    /** customer-gift/query: the card of a phone. */
    @Synchronized
    fun byPhone(phone: String): CustomerGiftOut =
        gifts.values.firstOrNull { it.phone == phone.trim() } ?: throw ApiError(Codes.NOT_FOUND, "该手机号没有赠送金账户")

    @Synchronized
    fun usageRecords(id: Long, page: Int, pageSize: Int) = records(usages.filter { it.customer_gift_id == gift(id).id }, page, pageSize)

    @Synchronized
    fun rechargeRecords(id: Long, page: Int, pageSize: Int) = records(recharges.filter { it.customer_gift_id == gift(id).id }, page, pageSize)

    @Synchronized
    fun adjustmentRecords(id: Long, page: Int, pageSize: Int) = records(adjustments.filter { it.customer_gift_id == gift(id).id }, page, pageSize)

    private fun gift(id: Long) = gifts[id] ?: throw ApiError(Codes.NOT_FOUND, "赠送金账户不存在")

    /** Newest first. */
    private fun <T> records(all: List<T>, page: Int, pageSize: Int) = GiftRecordsOut(all.size, page(all.reversed(), page, pageSize))

    private fun <T> page(items: List<T>, page: Int, pageSize: Int): List<T> {
        val size = if (pageSize > 0) pageSize else 20
        return items.drop((page.coerceAtLeast(1) - 1) * size).take(size)
    }

    private fun money(v: Double) = Math.round(v * 100) / 100.0

    private fun now(): String = LocalDateTime.now().format(TIME)

    companion object {
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
