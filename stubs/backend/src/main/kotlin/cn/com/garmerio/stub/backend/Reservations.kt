/*
 * The stub backend's reservations (network/api/ReservationApi.kt): stored in memory, seeded from
 * seed.json's "reservations", held by Store. Creating checks the required fields, the times and
 * the table's occupancy; a status change follows the reservation's life (pending -> confirmed /
 * rejected, confirmed -> arrived / no_show, arrived -> completed, cancelled while not yet arrived).
 * The month summary and the day's tables count the active reservations (not rejected or cancelled).
 */
package cn.com.garmerio.stub.backend

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable

/** A reservation of the seed: data/Reservation.kt without what the server fills (names, times). */
@Serializable
data class SeedReservation(
    val id: Long,
    val customer_name: String,
    val customer_phone: String,
    val people_count: Int = 1,
    val table_id: Long = 0,
    val member_id: Long = 0,
    val reserve_start_at: String,
    val reserve_end_at: String,
    val status: String = "pending",
    val remark: String = "",
    val staff_id: Long = 0,
    val created_at: String,
)

/** data/Reservation.kt */
@Serializable
data class ReservationOut(
    val id: Long,
    val merchant_id: Long,
    val member_id: Long,
    val customer_name: String,
    val customer_phone: String,
    val people_count: Int,
    val table_id: Long,
    val table_name_zh: String,
    val table_name_ug: String,
    val reserve_start_at: String,
    val reserve_end_at: String,
    val status: String,
    val remark: String,
    val arrived_at: String?,
    val cancelled_at: String?,
    val staff_id: Long,
    val created_at: String,
)

/** data/ReservationListResponse.kt */
@Serializable
data class ReservationListOut(val total: Long, val list: List<ReservationOut>)

/** data/MonthSummaryItem.kt, data/MonthSummaryResponse.kt */
@Serializable
data class MonthSummaryItemOut(val date: String, val count: Long)

@Serializable
data class MonthSummaryOut(val items: List<MonthSummaryItemOut>)

/** data/TableDayReservation.kt, data/DayTableStatusResponse.kt */
@Serializable
data class TableDayReservationOut(
    val table_id: Long,
    val table_name_zh: String,
    val table_name_ug: String,
    val area_id: Int,
    val reservations: List<ReservationOut>,
)

@Serializable
data class DayTablesOut(val tables: List<TableDayReservationOut>)

/** data/CreateReservationRequest.kt */
@Serializable
data class CreateReservationReq(
    val customer_name: String = "",
    val customer_phone: String = "",
    val people_count: Int = 1,
    val table_id: Long = 0,
    val member_id: Long = 0,
    val reserve_start_at: String = "",
    val reserve_end_at: String = "",
    val remark: String = "",
)

class Reservations(private val merchantId: Long, seed: List<SeedReservation>, private val tables: List<TableRec>) {
    private val list = seed.map { s ->
        Rec(s.id, s.member_id, s.customer_name, s.customer_phone, s.people_count, s.table_id,
            time(s.reserve_start_at), time(s.reserve_end_at), s.status, s.remark, null, null, s.staff_id,
            time(s.created_at).format(TIME))
    }.toMutableList()

    private class Rec(
        val id: Long, val memberId: Long, val name: String, val phone: String, val people: Int, val tableId: Long,
        val start: LocalDateTime, val end: LocalDateTime, var status: String, val remark: String,
        var arrivedAt: String?, var cancelledAt: String?, val staffId: Long, val createdAt: String,
    ) {
        val active get() = status != "rejected" && status != "cancelled"
        val date: String get() = start.toLocalDate().toString()
    }

    private fun Rec.out(): ReservationOut {
        val t = tables.firstOrNull { it.id.toLong() == tableId }
        return ReservationOut(id, merchantId, memberId, name, phone, people, tableId, t?.name_zh ?: "", t?.name_ug ?: "",
            start.format(TIME), end.format(TIME), status, remark, arrivedAt, cancelledAt, staffId, createdAt)
    }

    /** GET reservation: newest start first; phone matches the phone or the name, in part. */
    @Synchronized
    fun list(page: Int, pageSize: Int, status: String, date: String, phone: String, tableId: Long): ReservationListOut {
        val hits = list.filter {
            (status.isEmpty() || it.status == status) && (date.isEmpty() || it.date == date) &&
                (phone.isEmpty() || it.phone.contains(phone) || it.name.contains(phone)) &&
                (tableId == 0L || it.tableId == tableId)
        }.sortedWith(compareByDescending<Rec> { it.start }.thenByDescending { it.id })
        val size = if (pageSize > 0) pageSize else 20
        val from = ((if (page > 0) page else 1) - 1) * size
        return ReservationListOut(hits.size.toLong(), hits.drop(from).take(size).map { it.out() })
    }

    @Synchronized
    fun create(r: CreateReservationReq, staffId: Long): ReservationOut {
        if (r.customer_name.isBlank() || r.customer_phone.isBlank()) throw ApiError(Codes.BAD_REQUEST, "请填写预定人姓名和手机号")
        if (r.people_count < 1) throw ApiError(Codes.BAD_REQUEST, "人数必须大于0")
        val start = time(r.reserve_start_at)
        val end = time(r.reserve_end_at)
        if (!end.isAfter(start)) throw ApiError(Codes.BAD_REQUEST, "结束时间必须晚于开始时间")
        if (r.table_id != 0L) {
            if (tables.none { it.id.toLong() == r.table_id }) throw ApiError(Codes.NOT_FOUND, "餐桌不存在")
            if (list.any { it.active && it.tableId == r.table_id && it.start.isBefore(end) && start.isBefore(it.end) }) {
                throw ApiError(Codes.BAD_REQUEST, "该桌台此时段已被预定")
            }
        }
        val rec = Rec((list.maxOfOrNull { it.id } ?: 0) + 1, r.member_id, r.customer_name.trim(), r.customer_phone.trim(),
            r.people_count, r.table_id, start, end, "pending", r.remark, null, null, staffId, LocalDateTime.now().format(TIME))
        list += rec
        return rec.out()
    }

    @Synchronized
    fun setStatus(id: Long, status: String) {
        val r = list.firstOrNull { it.id == id } ?: throw ApiError(Codes.NOT_FOUND, "预定不存在")
        val from = NEXT[r.status].orEmpty()
        if (status !in NEXT.keys) throw ApiError(Codes.BAD_REQUEST, "无效的预定状态")
        if (status !in from) throw ApiError(Codes.BAD_REQUEST, "当前状态不能改为该状态")
        r.status = status
        val now = LocalDateTime.now().format(TIME)
        if (status == "arrived") r.arrivedAt = now
        if (status == "cancelled") r.cancelledAt = now
    }

    /** GET reservation/month-summary: the days of the month with active reservations. */
    @Synchronized
    fun monthSummary(year: Int, month: Int): MonthSummaryOut = MonthSummaryOut(
        list.filter { it.active && it.start.year == year && it.start.monthValue == month }
            .groupingBy { it.date }.eachCount().toSortedMap().map { (d, n) -> MonthSummaryItemOut(d, n.toLong()) }
    )

    /** GET reservation/day-tables: every table, with its active reservations of that day by start. */
    @Synchronized
    fun dayTables(date: String): DayTablesOut {
        if (runCatching { java.time.LocalDate.parse(date) }.isFailure) throw ApiError(Codes.BAD_REQUEST, "日期格式错误")
        val day = list.filter { it.active && it.date == date }.sortedBy { it.start }
        return DayTablesOut(tables.sortedWith(compareBy({ it.sort }, { it.id })).map { t ->
            TableDayReservationOut(t.id.toLong(), t.name_zh, t.name_ug, t.area_id,
                day.filter { it.tableId == t.id.toLong() }.map { it.out() })
        })
    }

    companion object {
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val MINUTES: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

        /** The statuses each status may change to. */
        private val NEXT = mapOf(
            "pending" to setOf("confirmed", "rejected", "cancelled"),
            "confirmed" to setOf("arrived", "no_show", "cancelled"),
            "arrived" to setOf("completed"),
            "completed" to emptySet(), "rejected" to emptySet(), "cancelled" to emptySet(), "no_show" to emptySet(),
        )

        private fun time(s: String): LocalDateTime = s.trim().let { t ->
            runCatching { LocalDateTime.parse(t, TIME) }.recoverCatching { LocalDateTime.parse(t, MINUTES) }.getOrNull()
                ?: throw ApiError(Codes.BAD_REQUEST, if (t.isEmpty()) "请填写预定时间" else "时间格式错误: $t")
        }
    }
}
