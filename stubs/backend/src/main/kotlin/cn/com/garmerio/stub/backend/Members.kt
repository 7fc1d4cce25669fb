/*
 * The stub backend's members (network/api/MemberApi.kt): the merchant's members with their balance,
 * points and pay password, and each member's balance records, point records and bills. Built from
 * the seed's "members" key and changed only by the operations below; the admin passwords are the
 * merchant setting's (create_member_password, recharge_password), checked when the setting
 * enables them.
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/** seed.json "members". */
@Serializable
data class MembersSeed(
    val members: List<MemberRec> = emptyList(),
    val balance_records: List<BalanceRecordRec> = emptyList(),
    val point_records: List<PointRecordRec> = emptyList(),
    val bills: List<MemberBillRec> = emptyList(),
)

@Serializable
data class MemberRec(
    val id: Int,
    val member_no: String,
    val name: String,
    val phone: String,
    var balance: Double = 0.0,
    var points: Int = 0,
    val status: Int = 1,
    var pay_password: String = "",
    val created_at: String,
)

@Serializable
data class BalanceRecordRec(
    val id: Int, val member_id: Int, val amount: Double, val before_balance: Double, val after_balance: Double,
    val type: String, val remark: String = "", val created_at: String,
    val gift_amount: Double = 0.0, // of a recharge: the part given (statistics' gift_amount)
)

@Serializable
data class PointRecordRec(
    val id: Int, val member_id: Int, val points: Int, val before_points: Int, val after_points: Int,
    val type: String, val remark: String = "", val created_at: String,
)

@Serializable
data class MemberBillRec(
    val id: Int, val member_id: Int, val order_no: String, val total_price: Double, val pay_method: String,
    val paid_at: String,
)

// ---- payloads (data/Member*.kt) ----

@Serializable
data class MemberOut(
    val id: Int, val merchant_id: Long, val member_no: String, val name: String, val phone: String,
    val balance: Double, val points: Int, val status: Int, val has_pay_password: Boolean, val created_at: String,
)

@Serializable
data class MemberListOut(val total: Int, val members: List<MemberOut>)

@Serializable
data class BalanceRecordOut(
    val id: Int, val amount: Double, val before_balance: Double, val after_balance: Double,
    val type: String, val remark: String, val created_at: String,
)

@Serializable
data class BalanceRecordsOut(val total: Int, val records: List<BalanceRecordOut>)

@Serializable
data class PointRecordOut(
    val id: Int, val points: Int, val before_points: Int, val after_points: Int,
    val type: String, val remark: String, val created_at: String,
)

@Serializable
data class PointRecordsOut(val total: Int, val records: List<PointRecordOut>)

@Serializable
data class MemberBillOut(val id: Int, val order_no: String, val total_price: Double, val pay_method: String, val paid_at: String)

@Serializable
data class MemberBillsOut(val total: Int, val records: List<MemberBillOut>)

class Members(seed: MembersSeed, private val merchantId: Long, private val setting: MerchantSettingRec) {
    private val members = seed.members.map { it.copy() }.toMutableList()
    internal val balanceRecords = seed.balance_records.toMutableList()
    private val pointRecords = seed.point_records.toMutableList()
    private val bills = seed.bills

    /** member/list: newest first; the keyword matches a part of the number, phone or name. */
    @Synchronized
    fun list(keyword: String, page: Int, pageSize: Int): MemberListOut {
        val k = keyword.trim()
        val hits = members.filter { k.isEmpty() || k in it.member_no || k in it.phone || k in it.name }
            .sortedByDescending { it.id }
        return MemberListOut(hits.size, paged(hits, page, pageSize).map { it.out() })
    }

    /** member/search: the member whose phone or member number is the keyword (the reservation form's look-up). */
    @Synchronized
    fun search(keyword: String): MemberOut {
        val k = keyword.trim()
        if (k.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "请输入会员手机号或会员号")
        return (members.firstOrNull { it.phone == k || it.member_no == k } ?: throw ApiError(Codes.NOT_FOUND, "没有此会员信息")).out()
    }

    /** member/create: data/CreateMemberRequest.kt; an opening balance is the first balance record. */
    @Synchronized
    fun create(b: JsonObject): MemberOut {
        if (setting.enable_create_member_password && b.str("admin_password") != setting.create_member_password) {
            throw ApiError(WRONG_ADMIN_PASSWORD, "管理员密码错误")
        }
        val no = b.str("member_no").trim()
        val phone = b.str("phone").trim()
        val name = b.str("name").trim()
        if (no.isEmpty() || phone.isEmpty() || name.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "请填写会员号、手机号和姓名")
        if (members.any { it.member_no == no }) throw ApiError(Codes.BAD_REQUEST, "会员号已存在")
        if (members.any { it.phone == phone }) throw ApiError(Codes.BAD_REQUEST, "手机号已存在")
        val password = b.str("pay_password")
        if (password.isNotEmpty()) checkPayPassword(password)
        val balance = b.num("balance")
        val points = b.num("points").toInt()
        if (balance < 0 || points < 0) throw ApiError(Codes.BAD_REQUEST, "余额和积分不能为负数")
        val m = MemberRec((members.maxOfOrNull { it.id } ?: 0) + 1, no, name, phone, 0.0, points,
            pay_password = password, created_at = now())
        members += m
        if (balance > 0) addBalance(m, balance, "开卡", "初始余额")
        return m.out()
    }

    /** member/recharge/{id}: the amount and the gift both go to the balance. */
    @Synchronized
    fun recharge(id: Int, b: JsonObject): MemberOut {
        val m = member(id)
        if (setting.enable_recharge_password && b.str("admin_password") != setting.recharge_password) {
            throw ApiError(WRONG_ADMIN_PASSWORD, "管理员密码错误")
        }
        val amount = b.num("amount")
        val gift = b.num("gift_amount")
        if (amount <= 0 || gift < 0) throw ApiError(Codes.BAD_REQUEST, "请输入有效金额")
        addBalance(m, amount + gift, "充值", if (gift > 0) "充值 ${money(amount)}，赠送 ${money(gift)}" else "", gift)
        return m.out()
    }

    /** member/adjust-points/{id}: a signed change that may not take the points below zero. */
    @Synchronized
    fun adjustPoints(id: Int, b: JsonObject): MemberOut {
        val m = member(id)
        val delta = b.num("points").toInt()
        if (delta == 0) throw ApiError(Codes.BAD_REQUEST, "调整积分不能为0")
        if (m.points + delta < 0) throw ApiError(Codes.BAD_REQUEST, "积分不足")
        pointRecords += PointRecordRec((pointRecords.maxOfOrNull { it.id } ?: 0) + 1, m.id, delta, m.points,
            m.points + delta, "调整", b.str("remark"), now())
        m.points += delta
        return m.out()
    }

    @Synchronized
    fun setPayPassword(id: Int, b: JsonObject): MemberOut {
        val m = member(id)
        m.pay_password = b.str("pay_password").also { checkPayPassword(it) }
        return m.out()
    }

    @Synchronized
    fun clearPayPassword(id: Int): MemberOut = member(id).apply { pay_password = "" }.out()

    @Synchronized
    fun delete(id: Int) {
        members.remove(member(id))
    }

    /** The member/{id}/... record lists: within the days start..end, newest first, paged. */
    @Synchronized
    fun balanceRecords(id: Int, q: Map<String, String>): BalanceRecordsOut = inRange(member(id), q, balanceRecords, { it.member_id }, { it.created_at }) {
        BalanceRecordOut(it.id, it.amount, it.before_balance, it.after_balance, it.type, it.remark, it.created_at)
    }.let { (total, page) -> BalanceRecordsOut(total, page) }

    @Synchronized
    fun pointRecords(id: Int, q: Map<String, String>): PointRecordsOut = inRange(member(id), q, pointRecords, { it.member_id }, { it.created_at }) {
        PointRecordOut(it.id, it.points, it.before_points, it.after_points, it.type, it.remark, it.created_at)
    }.let { (total, page) -> PointRecordsOut(total, page) }

    @Synchronized
    fun bills(id: Int, q: Map<String, String>): MemberBillsOut = inRange(member(id), q, bills, { it.member_id }, { it.paid_at }) {
        MemberBillOut(it.id, it.order_no, it.total_price, it.pay_method, it.paid_at)
    }.let { (total, page) -> MemberBillsOut(total, page) }

    /**
     * A checkout paid from the balance (Checkout.kt): the pay password, when the member has one,
     * must match and the balance cover [amount]. Returns the member before and after.
     */
    @Synchronized
    fun pay(id: Int, password: String, amount: Double, orderNo: String): Pair<MemberOut, MemberOut> {
        val m = member(id)
        if (m.pay_password.isNotEmpty() && password != m.pay_password) throw ApiError(Codes.BAD_REQUEST, "会员支付密码错误")
        if (m.balance < amount) throw ApiError(Codes.BAD_REQUEST, "会员余额不足")
        val before = m.out()
        addBalance(m, -amount, "消费", "订单 $orderNo")
        return before to m.out()
    }

    /** The member's number, for the bill. */
    @Synchronized
    fun memberNo(id: Int): String = member(id).member_no

    private fun <R, O> inRange(
        m: MemberRec, q: Map<String, String>, all: List<R>, owner: (R) -> Int, time: (R) -> String, out: (R) -> O,
    ): Pair<Int, List<O>> {
        val start = day(q["start_date"])
        val end = day(q["end_date"])
        val hits = all.filter { owner(it) == m.id && time(it).take(10) in start..end }.sortedByDescending(time)
        return hits.size to paged(hits, q["page"]?.toIntOrNull() ?: 1, q["page_size"]?.toIntOrNull() ?: 20).map(out)
    }

    private fun addBalance(m: MemberRec, amount: Double, type: String, remark: String, gift: Double = 0.0) {
        val after = Math.round((m.balance + amount) * 100) / 100.0
        balanceRecords += BalanceRecordRec((balanceRecords.maxOfOrNull { it.id } ?: 0) + 1, m.id, amount, m.balance,
            after, type, remark, now(), gift)
        m.balance = after
    }

    private fun member(id: Int) = members.firstOrNull { it.id == id } ?: throw ApiError(Codes.NOT_FOUND, "会员不存在")

    private fun MemberRec.out() =
        MemberOut(id, merchantId, member_no, name, phone, balance, points, status, pay_password.isNotEmpty(), created_at)

    private companion object {
        const val WRONG_ADMIN_PASSWORD = 40300
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun now(): String = LocalDateTime.now().format(TIME)

        fun money(v: Double) = "¥" + "%.2f".format(v)

        fun <T> paged(items: List<T>, page: Int, size: Int): List<T> =
            items.drop((page.coerceAtLeast(1) - 1) * size.coerceAtLeast(1)).take(size.coerceAtLeast(1))

        fun checkPayPassword(p: String) {
            if (p.length !in 4..32) throw ApiError(Codes.BAD_REQUEST, "支付密码长度需为4-32位")
        }

        fun day(s: String?): String = try {
            LocalDate.parse(s!!.trim()).toString()
        } catch (e: Exception) {
            throw ApiError(Codes.BAD_REQUEST, "日期格式应为yyyy-MM-dd")
        }

        fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull ?: ""

        fun JsonObject.num(key: String): Double = (this[key] as? JsonPrimitive)?.let { it.doubleOrNull ?: it.intOrNull?.toDouble() }
            ?: if (this[key] == null) 0.0 else throw ApiError(Codes.BAD_REQUEST, "参数${key}必须是数字")
    }
}
