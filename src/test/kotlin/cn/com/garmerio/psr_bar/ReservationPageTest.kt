/*
 * UI tests for the reservation pages, driven through AppDriver as the admin against the backend.
 * Each test first creates its own reservations through the admin API, then checks the calendar,
 * the day view, the list, the detail dialog and the create form. Reservations default to day 10 of
 * the current month, which every month has. Most tests assert on what is shown after a tap. Where
 * the server matters, tests read it back through call.
 */
package cn.com.garmerio.psr_bar

import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ReservationPageTest : AppTest() {
    /**
     * Read once per test instance. A test that runs across midnight at a month's end would look at
     * a different month than the app shows.
     */
    private val month = YearMonth.now()
    /**
     * ISO form, e.g. "2025-06-10" for June 2025, which is the form the day view's title shows and
     * the prefix reserve and the form fields use.
     */
    private val day10 = month.atDay(10).toString()

    /** The seed's own reservations lie on fixed dates: each test makes its own in this month. */
    @Before
    fun noSeededReservations() {
        // The seed is parsed, its "reservations" key removed, and the rest kept as it is, so
        // tables (7 and 8 are used below), areas and the member found by phone stay available.
        Backend.stub.reset(seedWith { JSONObject(it).apply { remove("reservations") }.toString() })
    }

    /**
     * The answers used here carry "code" and a "data" object; the admin's phone and password go
     * with every call.
     */
    private fun call(method: String, path: String, body: String? = null): JSONObject =
        Backend.api(method, path, body, """{"phone":"$ADMIN_PHONE","password":"$ADMIN_PASSWORD"}""")

    /** Another device's reservation; its id. */
    private fun reserve(name: String, date: String = day10, from: String = "19:00", to: String = "21:00", table: Int = 0, phone: String = "13900000000"): Long =
        call("POST", "reservation", """{"customer_name":"$name","customer_phone":"$phone","people_count":3,"table_id":$table,
            "reserve_start_at":"$date $from","reserve_end_at":"$date $to","remark":"靠窗"}""").getJSONObject("data").getLong("id")

    /**
     * The response is returned unchecked, so a test can assert on a refused change.
     */
    private fun setStatus(id: Long, status: String) = call("POST", "reservation/$id/status", """{"status":"$status"}""")

    /**
     * The table name showing means the home page has loaded after login; check fails with every
     * visible text as its message.
     */
    private fun AppDriver.openReservations() {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor("大厅1号")) { texts() }
        tap(string(R.string.reserve))
        check(waitFor(string(R.string.reservation_calendar))) { texts() }
    }

    /**
     * Each calendar day with counted reservations shows one such label, so the list size is the
     * number of such days in the shown month.
     */
    private fun AppDriver.counts() = texts().filter { it.startsWith("共 ") }

    /**
     * Day 10 holds two active reservations; day 11's cancelled one and day 12's rejected one count
     * nowhere, so this month shows exactly one label; next month's day 5 shows 1.
     */
    @Test
    fun calendarCountsActiveReservationsPerDayAndTurnsMonths() {
        reserve("甲")
        reserve("乙", from = "12:00", to = "13:00")
        setStatus(reserve("丙", date = month.atDay(11).toString()), "cancelled")
        setStatus(reserve("丁", date = month.atDay(12).toString()), "rejected")
        reserve("戊", date = month.plusMonths(1).atDay(5).toString())
        val app = AppDriver.launch()
        app.openReservations()
        assertTrue(app.texts().toString(), app.waitFor("共 2 个预定"))
        assertEquals("共 2 个预定", app.after("10"))
        assertEquals(listOf("共 2 个预定"), app.counts())

        app.tap(">")
        val next = month.plusMonths(1)
        assertTrue(app.texts().toString(), app.waitFor("${next.year}年${next.monthValue}月"))
        assertTrue(app.waitFor("共 1 个预定"))
        assertEquals("共 1 个预定", app.after("5"))
        app.tap("<")
        // Two taps from next month land on the month before the current one, which has no
        // reservations.
        app.tap("<")
        val prev = month.minusMonths(1)
        assertTrue(app.waitFor("${prev.year}年${prev.monthValue}月"))
        // An absence cannot be waited for, so the page gets time to load before the empty list is
        // asserted.
        app.idle(500)
        assertEquals(emptyList<String>(), app.counts())
    }

    /**
     * The reservation on table 7 shows as a timed row under its table, and the tables sit under
     * their area headings.
     */
    @Test
    fun dayShowsTablesByAreaWithTheirReservations() {
        reserve("阿依古丽", table = 7)
        val app = AppDriver.launch()
        app.openReservations()
        app.waitFor("共 1 个预定")
        app.tap("10")
        assertTrue(app.texts().toString(), app.waitFor("天山包厢"))
        assertEquals(day10, app.texts().first { it.matches(Regex("\\d{4}-\\d\\d-\\d\\d")) })
        assertEquals("19:00-21:00 阿依古丽", app.after("天山包厢"))
        assertEquals("空闲", app.after("大厅1号"))
        val t = app.texts()
        // indexOf gives -1 for a missing text, so both headings and tables must be present for
        // this ordering to hold as meant.
        assertTrue(t.toString(), t.indexOf("区域：大厅") < t.indexOf("大厅1号") && t.indexOf("区域：包厢") < t.indexOf("天山包厢"))

        app.tap("天山包厢")
        assertTrue(app.texts().toString(), app.waitFor("桌台 天山包厢"))
        assertTrue(app.shows("阿依古丽"))
        app.tap("关闭")
        assertFalse(app.shows("桌台 天山包厢"))
    }

    /**
     * "1111" occurs only in 13911112222, so the phone search keeps 甲; the name search keeps 乙.
     */
    @Test
    fun listFiltersByStatusAndSearchesByNameOrPhone() {
        reserve("甲", phone = "13911112222")
        setStatus(reserve("乙", phone = "13933334444"), "confirmed")
        val app = AppDriver.launch()
        app.openReservations()
        app.tap("预定列表")
        assertTrue(app.texts().toString(), app.waitFor("共 2 个预定"))
        assertTrue(app.shows("甲") && app.shows("乙"))

        app.tap("已确认")
        assertTrue(app.waitFor("共 1 个预定"))
        assertTrue(app.shows("乙"))
        assertFalse(app.shows("甲"))

        // Back to every status before searching, or the confirmed filter would hide 甲.
        app.tap("全部")
        app.type(0, "1111")
        app.tap("搜索")
        assertTrue(app.waitUntil { app.shows("甲") && !app.shows("乙") })
        app.type(0, "乙")
        app.tap("搜索")
        assertTrue(app.waitUntil { app.shows("乙") && !app.shows("甲") })
    }

    @Test
    fun aReservationOpensItsDetail() {
        reserve("阿依古丽", table = 7, phone = "13999001122")
        val app = AppDriver.launch()
        app.openReservations()
        app.tap("预定列表")
        app.waitFor("阿依古丽")
        app.tap("阿依古丽")
        assertTrue(app.texts().toString(), app.waitFor("预定详情"))
        assertEquals("13999001122", app.after("联系电话"))
        // people_count 3 from reserve is shown with its unit.
        assertEquals("3人", app.after("人数"))
        assertEquals("天山包厢", app.after("桌台"))
        assertEquals("$day10 19:00", app.after("开始时间"))
        assertEquals("靠窗", app.after("备注"))
        app.tap("关闭")
        assertFalse(app.shows("预定详情"))
    }

    /**
     * A reservation goes from pending to confirmed, then arrived, then completed; each change
     * closes the dialog and shows a toast.
     */
    @Test
    fun statusChangesFollowTheReservationsLife() {
        val id = reserve("甲")
        val app = AppDriver.launch()
        app.openReservations()
        app.tap("预定列表")
        app.waitFor("甲")
        app.tap("甲")
        // a pending reservation is confirmed, rejected or cancelled; only a confirmed one arrives
        assertTrue(app.shows("确认") && app.shows("拒绝") && app.shows("取消"))
        assertFalse(app.shows("到店"))
        app.tap("确认")
        assertTrue(app.texts().toString(), app.waitUntil { "已确认" in app.toasts() })
        assertFalse(app.shows("预定详情"))

        app.tap("已确认")
        // Twice means the filter tab plus the row's own status label, i.e. the list has reloaded
        // under the new filter.
        app.waitUntil { app.texts().count { it == "已确认" } == 2 }
        app.tap("甲")
        app.tap("到店")
        assertTrue(app.waitUntil { "已到店" in app.toasts() })
        app.tap("已到店")
        app.waitUntil { app.texts().count { it == "已到店" } == 2 }
        app.tap("甲")
        assertFalse(app.shows("取消"))
        assertTrue(app.after("到店时间"), app.after("到店时间").startsWith(LocalDate.now().toString()))
        app.tap("完成")
        assertTrue(app.waitUntil { "已完成" in app.toasts() })

        // the server refuses a change the status does not allow
        val refused = setStatus(id, "cancelled")
        assertTrue(refused.toString(), refused.getInt("code") != 0)
        // The first completed reservation is this one, since it is the only reservation the test
        // made.
        assertEquals("completed", call("GET", "reservation?status=completed").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("status"))
    }

    /**
     * Fields 1 to 3 are name, phone and people; field 0 is the member lookup and 4 and 5 the start
     * and end times.
     */
    private fun AppDriver.fillForm(name: String, phone: String) {
        type(1, name)
        type(2, phone)
        type(3, "4")
    }

    /**
     * One reservation is made from the calendar with a member lookup, and one from a table in the
     * day view, where the form arrives with the day (start 18:00) and the table filled in.
     */
    @Test
    fun createdReservationShowsInCalendarAndDay() {
        val app = AppDriver.launch()
        app.openReservations()
        app.tap("新建预定")
        assertTrue(app.texts().toString(), app.waitFor("不指定桌台"))
        // a member found by phone fills the name and phone
        app.type(0, "13999220001")
        app.tap("查找")
        assertTrue(app.texts().toString(), app.waitFor("已找到会员：阿依古丽·艾买提"))
        assertTrue(app.shows("阿依古丽·艾买提") && app.texts().count { it == "会员" } == 2) // the side bar item and the badge
        app.type(4, "$day10 18:00")
        app.type(5, "$day10 20:00")
        app.tap("确定")
        assertTrue(app.texts().toString(), app.waitFor("预约创建成功"))
        assertTrue(app.waitFor("共 1 个预定"))
        val made = call("GET", "reservation").getJSONObject("data").getJSONArray("list").getJSONObject(0)
        assertEquals(listOf("阿依古丽·艾买提", "13999220001", 1), listOf(made.getString("customer_name"), made.getString("customer_phone"), made.getInt("member_id")))

        // from the day view, for a table: the form has the day and the table
        app.tap("10")
        app.waitFor("喀纳斯包厢")
        app.tap("喀纳斯包厢")
        app.tap("新建预定")
        assertTrue(app.waitFor("$day10 18:00"))
        app.fillForm("李四", "13800002222")
        app.tap("确定")
        assertTrue(app.texts().toString(), app.waitFor("18:00-20:00 李四"))
        assertEquals("18:00-20:00 李四", app.after("喀纳斯包厢"))
        app.tap("关闭")
        assertTrue(app.waitFor("共 2 个预定"))
        // the member looked up for the first form is not saved with the second
        val list = call("GET", "reservation").getJSONObject("data").getJSONArray("list")
        // The list order is not relied on, so the second reservation is found by name.
        val second = (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("customer_name") == "李四" }
        assertEquals(0, second.getInt("member_id"))
    }

    /**
     * Table 8 is booked 19:00-21:00; the form's 18:00-20:00 overlaps it and is refused, while
     * 21:00-23:00 starts as the other ends and is accepted.
     */
    @Test
    fun createNeedsTheRequiredFieldsAndAFreeTable() {
        reserve("甲", table = 8, from = "19:00", to = "21:00")
        val app = AppDriver.launch()
        app.openReservations()
        app.tap("10")
        app.waitFor("喀纳斯包厢")
        app.tap("喀纳斯包厢")
        app.tap("新建预定")
        app.waitFor("$day10 18:00")
        app.tap("确定")
        assertTrue(app.waitFor("请填写完整信息"))
        app.fillForm("李四", "13800002222")
        app.tap("确定")
        assertTrue(app.texts().toString(), app.waitFor("该桌台此时段已被预定"))
        assertTrue(app.shows("李四")) // the form stays for a retry
        app.type(4, "$day10 21:00")
        app.type(5, "$day10 23:00")
        app.tap("确定")
        assertTrue(app.texts().toString(), app.waitFor("21:00-23:00 李四"))
    }
}
