/*
 * Checks the main screen after a PIN login: the merchant data it stores for other screens, the
 * side bar items each role sees, the fast-food switch, and the exit confirmation. loginTo waits
 * for the order menu item, which every role shown here sees, before a test continues.
 */
package cn.com.garmerio.psr_bar

import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainScreenTest : AppTest() {
    private fun AppDriver.loginTo(name: String, pin: String) {
        pinLogin(name, pin)
        check(waitFor(string(R.string.order))) { texts() }
    }

    @Test
    fun merchantDataIsStoredForTheOtherParts() {
        val app = AppDriver.launch()
        app.loginTo(ADMIN, ADMIN_PIN)
        // Reading the receipt setting throws until it has been stored, so the test waits until a
        // read succeeds before checking the other merchant values.
        assertTrue(app.waitUntil { runCatching { LocalSettingUtils.getReceiptSetting() }.isSuccess })
        assertEquals("丝路之夜音乐酒吧", LocalSettingUtils.getMerchantInfo().name_zh)
        assertEquals(6, LocalSettingUtils.merchantSetting.business_day_cut_hour)
        assertEquals("谢谢惠顾，欢迎再次光临！", LocalSettingUtils.getReceiptSetting().bar_tail_1_zh)
    }

    @Test
    fun sideBarShowsOnlyWhatTheStaffMayUse() {
        val app = AppDriver.launch()
        app.loginTo(WAITER, WAITER_PIN)
        val menus = listOf(R.string.dine, R.string.order, R.string.member, R.string.statistic, R.string.setting)
            .map { app.shows(app.string(it)) }
        // In the order listed, the waiter sees only dine and order.
        assertEquals(app.texts().toString(), listOf(true, true, false, false, false), menus)
    }

    @Test
    fun clickingAnItemOpensItsPage() {
        val app = AppDriver.launch()
        app.loginTo(CASHIER, CASHIER_PIN) // no reserve: Statistic is the 5th item shown, the 6th of all
        app.tap(app.string(R.string.statistic))
        // The statistic page has opened when its cashier summary title shows.
        assertTrue(app.texts().toString(), app.waitFor("收银汇总"))
    }

    @Test
    fun fastFoodModeShowsFastFoodInsteadOfDine() {
        // The seed is changed before launch, so the first merchant data the app reads is in
        // fast-food mode.
        Backend.stub.reset(seedWith { it.replace("\"is_fast_food\": false", "\"is_fast_food\": true") })
        val app = AppDriver.launch()
        app.loginTo(ADMIN, ADMIN_PIN)
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.fast_food)))
        assertFalse(app.shows(app.string(R.string.dine)))
    }

    @Test
    fun exitAsksFirstThenLogsOut() {
        val app = AppDriver.launch()
        app.loginTo(ADMIN, ADMIN_PIN)
        val exit = app.string(R.string.exit)
        val prompt = app.string(R.string.exit_prompt)
        app.tap(exit)
        assertTrue(app.waitFor(prompt))
        app.tap(app.string(R.string.cancel))
        // Cancel closes the prompt and the session stays open.
        assertFalse(app.shows(prompt))
        assertTrue(app.shows(app.string(R.string.order)))

        app.tap(exit)
        app.waitFor(prompt)
        // The dialog's confirm button has the same label as the side bar item, so tapping exit
        // again logs out.
        app.tap(exit)
        // Logging out returns to the staff list, where the waiter is shown.
        assertTrue(app.texts().toString(), app.waitFor(WAITER))
        assertFalse(LocalSettingUtils.getLoginStatus())
    }
}
