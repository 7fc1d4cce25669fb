package cn.com.garmerio.psr_bar

import org.junit.Assert.assertEquals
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

    @Test
    fun summaryShowsTheShiftsOrdersAndPaymentsByMethod() {
        val app = AppDriver.launch()
        app.openShift()
        val t = app.texts()
        fun after(label: Int) = t[t.indexOf(app.string(label)) + 1]
        assertEquals(t.toString(), CASHIER, after(R.string.shift_staff))
        assertEquals("2025-06-01 18:00:00", after(R.string.shift_start))
        val shown = listOf(
            R.string.shift_order_count, R.string.shift_order_amount, R.string.shift_in_cash, R.string.shift_in_wechat,
            R.string.shift_in_alipay, R.string.shift_in_member, R.string.shift_in_gift, R.string.shift_in_recharge,
            R.string.shift_uncollected_count, R.string.shift_uncollected_amount, R.string.shift_initial_cash,
        ).map { after(it) }
        assertEquals(
            listOf("3", "318.00", "396.00", "100.00", "50.00", "44.00", "28.00", "300.00", "2", "752.00", "200.00"),
            shown,
        )
    }

    @Test
    fun countedCashIsComparedWithTheCashExpected() {
        val app = AppDriver.launch()
        app.openShift() // expected: 200 kept before + 396 cash taken
        app.type(0, "400")
        app.type(1, "196")
        assertTrue(app.texts().toString(), app.shows(app.string(R.string.shift_cash_even)))
        app.type(1, "100")
        assertTrue(app.texts().toString(), app.shows("短款 ¥96.00"))
        app.type(0, "420")
        app.type(1, "200")
        assertTrue(app.texts().toString(), app.shows("长款 ¥24.00"))
    }
}
