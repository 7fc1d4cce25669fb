/*
 * UI tests for the cashier's shift handover dialog, checked against the seed's open shift.
 * openShift logs in as the cashier and opens the dialog. The tests read label and value pairs off
 * the screen and type the counted cash into field 0 and the kept cash into field 1. Confirming is
 * checked through ShiftRepo's stored bills and the next shift's summary, through the login state
 * and through the bitmap sent to an added Sunmi printer.
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.network.repo.ShiftRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import com.sunmi.printerx.PrinterSdk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The seed's current shift: 3 orders settled (318), a 300 cash recharge, 2 tables still open, 200 kept before. */
class ShiftPageTest : AppTest() {
    private fun AppDriver.openShift() {
        pinLogin(CASHIER, CASHIER_PIN)
        check(waitFor(string(R.string.shift_menu))) { texts() }
        tap(string(R.string.shift_menu))
        check(waitFor(string(R.string.shift_info))) { texts() }
    }

    /**
     * Reads the stored handover bills from the backend; getOrThrow fails the test on an error.
     */
    private fun bills() = runBlocking { ShiftRepo.listShiftBills().first().getOrThrow() }

    @Test
    fun summaryShowsTheShiftsOrdersAndPaymentsByMethod() {
        val app = AppDriver.launch()
        app.openShift()
        val t = app.texts()
        // A value is the text right after its label; a missing label gives index -1, so the first
        // text on screen would be returned.
        fun after(label: Int) = t[t.indexOf(app.string(label)) + 1]
        assertEquals(t.toString(), CASHIER, after(R.string.shift_staff))
        assertEquals("2025-06-01 18:00:00", after(R.string.shift_start))
        val shown = listOf(
            R.string.shift_order_count, R.string.shift_order_amount, R.string.shift_in_cash, R.string.shift_in_wechat,
            R.string.shift_in_alipay, R.string.shift_in_member, R.string.shift_in_gift, R.string.shift_in_recharge,
            R.string.shift_uncollected_count, R.string.shift_uncollected_amount, R.string.shift_initial_cash,
        ).map { after(it) }
        // 3 orders for 318.00 and the 200.00 kept before match the seed described above.
        assertEquals(
            listOf("3", "318.00", "396.00", "100.00", "50.00", "44.00", "28.00", "300.00", "2", "752.00", "200.00"),
            shown,
        )
    }

    @Test
    fun countedCashIsComparedWithTheCashExpected() {
        val app = AppDriver.launch()
        app.openShift() // expected: 200 kept before + 396 cash taken
        // 400 handed over plus 196 kept is 596, even; 400 + 100 = 500 is 96 short; 420 + 200 = 620
        // is 24 over.
        app.type(0, "400")
        app.type(1, "196")
        assertTrue(app.texts().toString(), app.shows(app.string(R.string.shift_cash_even)))
        app.type(1, "100")
        assertTrue(app.texts().toString(), app.shows("短款 ¥96.00"))
        app.type(0, "420")
        app.type(1, "200")
        assertTrue(app.texts().toString(), app.shows("长款 ¥24.00"))
    }

    /**
     * 400 + 150 = 550 counted against 596 expected gives a cash_diff of -46. The shift's counts
     * are stored with the bill, and the user is logged out.
     */
    @Test
    fun confirmingKeepsTheBillPrintsTheSlipAndLogsOut() {
        val printer = PrinterSdk.Printer()
        PrinterSdk.getInstance().printers += printer
        try {
            val app = AppDriver.launch()
            app.openShift()
            LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(useInnerPrinter = true))
            app.type(0, "400")
            app.type(1, "150")
            app.tap(app.string(R.string.shift_confirm_btn))
            check(app.waitFor(app.string(R.string.shift_confirm_msg))) { app.texts() }
            app.tap(app.string(R.string.shift_confirm_btn))

            // Seeing the waiter's name means the login screen is back after confirming.
            assertTrue(app.texts().toString(), app.waitFor(WAITER)) // the login screen's staff list
            assertFalse(app.shows(app.string(R.string.shift_info)))
            assertFalse(LocalSettingUtils.getLoginStatus())
            assertTrue(app.waitUntil { printer.lineApi().sent.any { it is Bitmap } })
            assertEquals(384, (printer.lineApi().sent.first { it is Bitmap } as Bitmap).width)

            val bill = bills().last()
            assertEquals(listOf(400.0, 150.0, 550.0, -46.0), listOf(bill.handover_cash, bill.keep_cash, bill.actual_cash, bill.cash_diff))
            assertEquals(listOf(3L, 396.0, 2L), listOf(bill.order_count, bill.in_cash, bill.uncollected_count))
            // the next shift starts where this one ended, with the cash kept
            val next = runBlocking { ShiftRepo.getShiftSummary().first().getOrThrow() }
            // The new shift starts at the stored bill's end time, carries 150 as the cash kept
            // before, and has no orders or cash yet.
            assertEquals(listOf<Any?>(bill.shift_end, 150.0, 0L, 0.0), listOf(next.shift_start, next.prev_keep_cash, next.summary.order_count, next.summary.in_cash))
        } finally {
            // Removed in finally so a failed assertion does not leave the printer for later tests.
            PrinterSdk.getInstance().printers -= printer
        }
    }

    /**
     * Cancelling stores no bill (the seed's single one stays), keeps the user logged in, and
     * leaves the same shift open.
     */
    @Test
    fun closingWithoutConfirmingChangesNothing() {
        val app = AppDriver.launch()
        app.openShift()
        app.type(0, "400")
        app.tap(app.string(R.string.cancel))
        assertFalse(app.texts().toString(), app.shows(app.string(R.string.shift_info)))
        assertTrue(app.shows(app.string(R.string.shift_menu)))
        assertTrue(LocalSettingUtils.getLoginStatus())
        assertEquals(1, bills().size)
        app.tap(app.string(R.string.shift_menu))
        assertTrue(app.waitFor("2025-06-01 18:00:00"))
    }
}
