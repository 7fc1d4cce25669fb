/*
 * UI tests for the statistics pages, logged in as the admin and checked against the seed's paid
 * orders described below. openStatistic opens the summary or one named tab. Screen values are read
 * as the text after their label, and waitUntil polls because each page loads its figures after
 * opening. Printing tests run inside withPrinter, which adds a Sunmi printer, saves the
 * inner-printer setting and passes the bitmaps sent to a check.
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.sunmi.printerx.PrinterSdk
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The seed's paid orders: today 101 (table 1, cash 54) and 102 (table 5, wechat 24 after a 58
 * voucher), both on 一楼; yesterday 103 (table 8 on 二楼, alipay 224: 3 莫吉托 144, 10 串 80, a gift);
 * 104 three days ago (cash 60), 105 35 days ago (wechat 116). The pages other than the summary open
 * on yesterday.
 */
class StatisticPageTest : AppTest() {
    /**
     * ISO form, matching how the day pages show the date they open on.
     */
    private val yesterday = LocalDate.now().minusDays(1).toString()

    /**
     * With no tab the summary stays open.
     */
    private fun AppDriver.openStatistic(tab: Int? = null) {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor(string(R.string.statistic))) { texts() }
        tap(string(R.string.statistic))
        check(waitFor(string(R.string.summary))) { texts() }
        tab?.let { tap(string(it)) }
    }

    /** Runs [block] with a built-in printer stand-in; the bitmaps it was sent. */
    private fun withPrinter(block: (List<Bitmap>) -> Unit = {}, run: () -> Unit): List<Bitmap> {
        // The finally block removes the printer even when run throws, so later tests see the SDK's
        // list as it was.
        val printer = PrinterSdk.Printer()
        PrinterSdk.getInstance().printers += printer
        try {
            LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(useInnerPrinter = true))
            run()
            return printer.lineApi().sent.filterIsInstance<Bitmap>().also(block)
        } finally {
            PrinterSdk.getInstance().printers -= printer
        }
    }

    /**
     * Today's 78 is the cash 54 plus the WeChat 24. The floor chips toggle, and with none chosen
     * every floor counts.
     */
    @Test
    fun cashSummaryOfTheDaySumsItsBillsAndFiltersByFloor() {
        val app = AppDriver.launch()
        app.openStatistic()
        assertTrue(app.texts().toString(), app.waitUntil { app.after(app.string(R.string.collected_amount)) == "¥78" })
        val labels = listOf(R.string.wechat_pay, R.string.cash_pay, R.string.uncollected_amount, R.string.collected_count, R.string.uncollected_count)
        assertEquals(listOf("¥24", "¥54", "¥58", "2", "1"), labels.map { app.after(app.string(it)) })
        app.tap("二楼") // yesterday's order only
        // Second floor only: today's orders are both on the first floor, so 0 is collected.
        assertTrue(app.texts().toString(), app.waitUntil { app.after(app.string(R.string.collected_amount)) == "¥0" })
        app.tap("二楼")
        app.tap("一楼")
        assertTrue(app.texts().toString(), app.waitUntil { app.after(app.string(R.string.collected_amount)) == "¥78" })
        // yesterday, all floors, picked on the day picker's grid
        app.tap("一楼")
        val today = LocalDate.now()
        // The picker's button shows today's date as month and day, e.g. "06-10" from "2025-06-10".
        app.tap(app.string(R.string.today) + " · " + today.toString().takeLast(5))
        val t = app.texts()
        val sunday = t.indexOf(DayOfWeek.SUNDAY.getDisplayName(TextStyle.NARROW, Locale.getDefault()))
        assertEquals("the grid's weeks start on Sunday, and so does its header", DayOfWeek.MONDAY.getDisplayName(TextStyle.NARROW, Locale.getDefault()), t[sunday + 1])
        // When yesterday falls in the previous month, the grid is paged back before its day is
        // tapped.
        if (today.monthValue != today.minusDays(1).monthValue) app.tap("‹")
        app.tap(today.minusDays(1).dayOfMonth.toString())
        app.tap(app.string(R.string.ok))
        // Yesterday's only order is 103, paid 224 by Alipay.
        assertTrue(app.texts().toString(), app.waitUntil { app.after(app.string(R.string.collected_amount)) == "¥224" })
    }

    @Test
    fun printsOneSlipPerChosenFloor() {
        withPrinter({ assertEquals(2, it.size) }) {
            val app = AppDriver.launch()
            app.openStatistic()
            app.tap("一楼")
            app.tap("二楼")
            app.tap(app.string(R.string.print))
            assertTrue(app.waitUntil(20_000) { PrinterSdk.getInstance().printers.last().lineApi().sent.count { it is Bitmap } == 2 })
        }
    }

    @Test
    fun dishDetailsOfTheDayAndTheirPrint() {
        withPrinter({ assertEquals(1, it.size) }) {
            val app = AppDriver.launch()
            app.openStatistic(R.string.summary_details)
            assertTrue(app.texts().toString(), app.waitFor("青岛纯生"))
            val t = app.texts()
            // The last two texts are the day's total quantity and amount.
            assertEquals(listOf("6", "¥136"), t.subList(t.size - 2, t.size))
            // The row for 格瓦斯: price 12 times quantity 2 gives 24.
            assertEquals(listOf("¥12", "2", "¥24"), t.subList(t.indexOf("格瓦斯") + 1, t.indexOf("格瓦斯") + 4))
            app.tap(app.string(R.string.print))
            assertTrue(app.waitUntil { PrinterSdk.getInstance().printers.last().lineApi().sent.any { it is Bitmap } })
        }
    }

    @Test
    fun moneyStatisticsByDayThenMonthAndTheirPrint() {
        withPrinter({ assertEquals(1, it.size) }) {
            val app = AppDriver.launch()
            app.openStatistic(R.string.receipt_statistics)
            assertTrue(app.texts().toString(), app.waitFor(yesterday))
            assertTrue(app.texts().toString(), app.waitUntil { app.after(app.string(R.string.alipay_pay)) == "¥224" })
            assertEquals("¥224", app.after("总金额"))
            app.tap(app.string(R.string.statistic_by_month))
            // chip finds the month chip's text, shaped like "2025-6"; month parses it back into a
            // YearMonth.
            fun chip() = app.texts().first { Regex("\\d{4}-\\d{1,2}").matches(it) }
            fun month() = chip().split('-').let { YearMonth.of(it[0].toInt(), it[1].toInt()) }
            val month = month()
            val paid = mapOf(0L to 78.0, 1L to 224.0, 3L to 60.0, 35L to 116.0)
            // Sums the seeded payments whose day falls in the shown month. On the 20th, days 0, 1
            // and 3 fall in it, giving 78 + 224 + 60 = 362, shown as "¥362".
            val expected = paid.filter { YearMonth.from(LocalDate.now().minusDays(it.key)) == month }.values.sum()
            assertTrue(app.texts().toString(), app.waitUntil { app.after("总金额") == "¥" + "%.0f".format(expected) })
            app.tap(app.string(R.string.print))
            assertTrue(app.waitUntil { PrinterSdk.getInstance().printers.last().lineApi().sent.any { it is Bitmap } })
            // last year's December, then a year on: no month of this year that the grid greys out
            app.tap(chip())
            app.tap("<<")
            app.tap("12- " + app.string(R.string.month))
            app.tap(chip())
            app.tap(">>")
            assertTrue(month().toString(), month() < YearMonth.now())
        }
    }

    @Test
    fun rankingsByAmountOrQuantity() {
        val app = AppDriver.launch()
        app.openStatistic(R.string.sales_ranking)
        assertTrue(app.texts().toString(), app.waitFor("莫吉托"))
        fun order(a: String, b: String) = app.texts().let { it.indexOf(a) < it.indexOf(b) }
        assertTrue(order("莫吉托", "红柳羊肉串")) // 144 before 80
        app.tap(app.string(R.string.sort_by_quantity))
        assertTrue(order("红柳羊肉串", "莫吉托")) // 10 before 3
        app.tap(app.string(R.string.category_ranking))
        assertTrue(app.texts().toString(), app.waitFor("鸡尾酒"))
        val header = listOf(R.string.category_name, R.string.quantity, R.string.weight_record, R.string.total_sales).map { app.string(it) }
        assertEquals("a header over each of the rows' columns", header, app.texts().let { it.subList(it.indexOf(header[0]), it.indexOf(header[0]) + 4) })
        // The fourth column of the 鸡尾酒 row is its total sales.
        assertEquals("¥144.00", app.texts().let { it[it.indexOf("鸡尾酒") + 3] })
        app.tap(app.string(R.string.sort_by_quantity))
        assertTrue(order("小吃", "鸡尾酒"))
    }

    @Test
    fun memberAndStaffStatistics() {
        val app = AppDriver.launch()
        app.openStatistic(R.string.member_statistic)
        assertTrue(app.texts().toString(), app.waitUntil { app.after(app.string(R.string.member_total_count)) == "22" })
        app.tap(app.string(R.string.staff_statistic))
        assertTrue(app.texts().toString(), app.waitFor("224.00"))
        // The admin's row: the name, then the count and the amount.
        assertEquals(listOf(ADMIN, "14", "224.00"), app.texts().let { it.subList(it.indexOf(ADMIN), it.indexOf(ADMIN) + 3) })
    }

    @Test
    fun shiftHistoryOfADayPickedShowsTheShiftsConfirmedThen() {
        // Confirming the current shift through the API files it under today, so the history page,
        // which opens on yesterday, does not show the cashier until today is picked.
        Backend.api("POST", "shift/confirm", """{"handover_cash":"400","keep_cash":"150"}""")
        val app = AppDriver.launch()
        app.openStatistic(R.string.shift_history)
        assertTrue(app.texts().toString(), app.waitFor(yesterday))
        assertFalse(app.shows(CASHIER))
        app.tap(yesterday)
        val today = LocalDate.now()
        // When today starts a new month, the grid opened on yesterday is paged forward first.
        if (today.monthValue != today.minusDays(1).monthValue) app.tap(">")
        app.tap(today.dayOfMonth.toString())
        // The confirm button is tapped only when the picker shows one.
        if (app.shows(app.string(R.string.confirm))) app.tap(app.string(R.string.confirm))
        assertTrue(app.texts().toString(), app.waitFor(CASHIER))
    }
}
