/*
 * Tests the order list page as the cashier sees it. It covers quick date ranges, the paid and
 * unpaid tabs, the 31-day limit on a picked range, paging, search by order number, an order's
 * detail and reprinting its receipt. Order numbers are built the way the stub numbers its seeded
 * paid orders, so the tests can find today's orders 101 and 102 and yesterday's 103 by their text.
 * Some tests add orders through Backend.api or reseed the stub before launching the app. The
 * reprint test adds a printer to the Sunmi SDK only for its own run.
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.sunmi.printerx.PrinterSdk
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderPageTest : AppTest() {
    /**
     * Read once per test instance, and every order number and picked date is worked out from it.
     */
    private val today = LocalDate.now()

    /** The number the stub gives a seed's paid order: its date and time's digits, then its id. */
    private fun orderNo(id: Int, daysAgo: Long, time: String) =
        today.minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE) + time.replace(":", "") + "%04d".format(id)

    private val cashToday = orderNo(101, 0, "13:05:00")
    private val wechatToday = orderNo(102, 0, "14:20:00")
    private val yesterdays = orderNo(103, 1, "21:40:00")

    /**
     * Logs in as the cashier and waits for today's cash order, so the default range of today has
     * loaded.
     */
    private fun AppDriver.openOrders() {
        pinLogin(CASHIER, CASHIER_PIN)
        check(waitFor(string(R.string.order))) { texts() }
        tap(string(R.string.order))
        check(waitFor(cashToday)) { texts() }
    }

    @Test
    fun listsTheOrdersOfAQuickRange() {
        val app = AppDriver.launch()
        app.openOrders()
        assertTrue(app.shows(wechatToday))
        assertFalse(app.shows(yesterdays))

        app.tap(app.string(R.string.yesterday))
        assertTrue(app.texts().toString(), app.waitFor(yesterdays))
        assertFalse(app.shows(cashToday))
        // Yesterday's range also shows its date in ISO form.
        assertTrue(app.shows(today.minusDays(1).toString()))
    }

    /** A waiter opens an order on table 1 now (unpaid); its number. */
    private fun unpaidOrderNow(): String {
        val waiter = """{"phone":"13899110002","password":"2468"}"""
        // The waiter's phone and password go with both calls. make-bar-order answers with the new
        // order's id, and its number is then read from the order's details.
        val id = Backend.api("POST", "order/make-bar-order", """{"table_id":1,"customer_count":2,"foods":[{"id":102,"quantity":1}]}""", waiter).getInt("data")
        return Backend.api("GET", "order/with-details/$id", null, waiter).getJSONObject("data").getJSONObject("order").getString("order_no")
    }

    @Test
    fun theStatusTabsKeepPaidOrUnpaidOrders() {
        val unpaid = unpaidOrderNow()
        val app = AppDriver.launch()
        app.openOrders()
        // The default list mixes paid and unpaid orders; each status tab then keeps one kind only.
        assertTrue(app.shows(unpaid))

        app.tap(app.string(R.string.unpaid))
        assertTrue(app.texts().toString(), app.waitUntil { !app.shows(cashToday) })
        assertTrue(app.shows(unpaid))
        assertFalse(app.shows(wechatToday))

        app.tap(app.string(R.string.paid))
        assertTrue(app.texts().toString(), app.waitUntil { !app.shows(unpaid) })
        assertTrue(app.shows(cashToday) && app.shows(wechatToday))
    }

    @Test
    fun aRangeOverThirtyOneDaysIsRefused() {
        val app = AppDriver.launch()
        app.openOrders()
        // start: the 1st of the month before last; the end follows to 31 days after it
        app.tap(today.toString())
        app.tap("<")
        app.tap("<")
        app.tap("1")
        val start = today.minusMonths(2).withDayOfMonth(1)
        // After the start is picked, the end moves to 31 days after it, the widest range allowed.
        assertTrue(app.texts().toString(), app.waitFor(start.plusDays(31).toString()))
        assertTrue(app.shows(start.toString()))

        // an end on the 20th of last month is 48 days or more after the start
        app.tap(start.plusDays(31).toString())
        // The 20th of last month lies more than 31 days after the start. The pick is refused with
        // a toast, and the end stays as it was.
        app.tap("20")
        assertTrue(app.toasts().toString(), app.waitFor("时间范围最多一个月"))
        assertTrue(app.shows(start.plusDays(31).toString()))
    }

    @Test
    fun pagingEndsWithAShortPage() {
        // Ten more paid orders of today on table 4 are put at the head of the seed's list. Their
        // ids run from 201 to 210 and their times from 10:01 to 10:10.
        val more = (1..10).joinToString("") {
            """{"id": ${200 + it}, "table_id": 4, "staff_id": 3, "time": "10:%02d:00", "foods": [{"id": 402, "quantity": 1}]},""".format(it)
        }
        Backend.stub.reset(seedWith { it.replace("\"paid_orders\": [", "\"paid_orders\": [$more") })
        val app = AppDriver.launch()
        app.pinLogin(CASHIER, CASHIER_PIN)
        app.waitFor(app.string(R.string.order))
        app.tap(app.string(R.string.order))
        // ten of the twelve orders of today, newest id first: 101 comes on the second page
        val loadMore = app.string(R.string.load_more)
        assertTrue(app.texts().toString(), app.waitFor(loadMore))
        assertFalse(app.shows(cashToday))

        app.tap(loadMore)
        assertTrue(app.texts().toString(), app.waitFor(cashToday))
        // The second page holds only the seed's two orders of today, fewer than a page, so the
        // load-more button goes.
        assertFalse(app.shows(loadMore))
    }

    @Test
    fun searchesByOrderNumberAndCancels() {
        val app = AppDriver.launch()
        app.openOrders()
        app.type(0, wechatToday)
        app.tap(app.string(R.string.search))
        // Searching by wechatToday's number leaves only that order.
        assertTrue(app.texts().toString(), app.waitUntil { !app.shows(cashToday) })
        assertTrue(app.shows(wechatToday))

        app.tap(app.string(R.string.cancel))
        assertTrue(app.texts().toString(), app.waitFor(cashToday))
        // Cancelling the search brings the whole list back and hides the cancel button.
        assertFalse(app.shows(app.string(R.string.cancel)))
    }

    @Test
    fun anOrderShowsItsLinesBillAndVouchers() {
        val app = AppDriver.launch()
        app.openOrders()
        app.tap(cashToday)
        assertTrue(app.texts().toString(), app.waitFor("薯条"))
        // Order 101's lines, quantities and amounts, and its cash payment.
        assertTrue(app.shows("青岛纯生") && app.shows("x2") && app.shows("54.00"))
        assertTrue(app.shows(app.string(R.string.cash_pay)))

        app.tap(wechatToday)
        assertTrue(app.texts().toString(), app.waitFor("长岛冰茶单人套餐"))
        assertTrue(app.shows("DY8801234567") && app.shows("58.00"))
        // 82.00 less the voucher's 58.00
        assertTrue(app.shows(app.string(R.string.wechat_pay)) && app.shows("24.00"))
        assertFalse(app.shows(app.string(R.string.cash_pay)))
    }

    @Test
    fun reprintSendsTheReceiptToThePrinter() {
        val printer = PrinterSdk.Printer()
        // Adds a printer object to the SDK's printer list. The finally block removes it, so later
        // tests don't find it.
        PrinterSdk.getInstance().printers.add(printer)
        try {
            val app = AppDriver.launch()
            app.openOrders()
            // Picks the Sunmi built-in printer after login and before the reprint tap, so the
            // reprint goes to the printer added above.
            LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(printerType = "SUNMI_INNER", useInnerPrinter = true))
            app.tap(app.string(R.string.reprint_receipt))
            assertTrue(app.toasts().toString(), app.waitFor("打印成功"))
            // The receipt reaches the printer as exactly one bitmap, with non-zero width and
            // height.
            val sent = printer.lineApi().sent.filterIsInstance<Bitmap>()
            assertEquals(1, sent.size)
            assertTrue(sent[0].width > 0 && sent[0].height > 0)
        } finally {
            PrinterSdk.getInstance().printers.remove(printer)
        }
    }
}
