/*
 * Covers the way into the app: setting up the device with the admin's phone and password, staff
 * PIN login, which later launches keep, switching language, and the update offer at the splash
 * screen. A second AppDriver.launch in a test stands for a restart, so what it shows comes from
 * stored settings. Failures are checked both on screen and in LocalSettingUtils, which must hold
 * nothing after a refused login.
 */
package cn.com.garmerio.psr_bar

import android.view.View
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun deviceSetUpStoresStaffInfoAndShowsStaffList() {
        val app = AppDriver.launch()
        app.setUpDevice()
        assertTrue(app.texts().toString(), app.waitFor(WAITER))
        // The set-up stores the admin's own staff info, checked by phone.
        assertEquals(ADMIN_PHONE, LocalSettingUtils.getStaffInfo().phone)
    }

    @Test
    fun wrongPasswordShowsErrorAndStoresNothing() {
        val app = AppDriver.launch()
        app.setUpDevice(password = "wrong123")
        assertTrue(app.texts().toString(), app.waitFor("手机号或密码错误"))
        assertFalse(LocalSettingUtils.hasStaffInfo())
        // The set-up screen stays in place.
        assertTrue(app.shows(app.string(R.string.init_your_smart_restaurant)))
    }

    @Test
    fun staffPinLoginOpensMainAndNextStartSkipsLogin() {
        val app = AppDriver.launch()
        app.pinLogin(WAITER, WAITER_PIN)
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.dine)))
        assertTrue(LocalSettingUtils.getLoginStatus())
        assertEquals(WAITER, LocalSettingUtils.getStaffInfo().name_zh)

        val next = AppDriver.launch()
        // The relaunch shows the main menu, not set-up, because the login status was stored; 20 s
        // allows for the start-up.
        assertTrue(next.texts().toString(), next.waitFor(next.string(R.string.dine), 20_000))
        assertFalse(next.shows(next.string(R.string.init_your_smart_restaurant)))
    }

    @Test
    fun wrongPinShowsAlertAndStays() {
        val app = AppDriver.launch()
        app.pinLogin(WAITER, "1111")
        assertTrue(app.texts().toString(), app.waitFor("手机号或密码错误"))
        // A refused PIN leaves the login status false.
        assertFalse(LocalSettingUtils.getLoginStatus())
        assertFalse(app.shows(app.string(R.string.dine)))
    }

    @Test
    fun languageSwitchShowsUyghurRightToLeft() {
        val app = AppDriver.launch()
        app.setUpDevice()
        app.waitFor(WAITER)
        app.tap(app.string(R.string.language))
        // The language takes effect on the next launch.
        val ug = AppDriver.launch()
        assertTrue(ug.texts().toString(), ug.waitFor("ئەلى مەمەت", 20_000))
        // The language button now offers Chinese, the way back.
        assertEquals("中文", ug.string(R.string.language))
        // Uyghur is laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, ug.activity.window.decorView.layoutDirection)
    }

    /**
     * Raises the first version_code in the seed from 1 to 2, so the backend offers a newer
     * version.
     */
    private fun newerVersionSeed() = seedWith { it.replaceFirst("\"version_code\": 1,", "\"version_code\": 2,") }

    @Test
    fun newerVersionIsOfferedAtSplashAndDecliningGoesOnToLogin() {
        Backend.stub.reset(newerVersionSeed())
        val app = AppDriver.launch()
        assertTrue(app.texts().toString(), app.waitFor("稍后更新", 20_000))
        app.idle(2500) // read it, while the settings load
        app.tap("稍后更新")
        // Declining continues to the set-up screen.
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.init_your_smart_restaurant)))
    }

    @Test
    fun acceptingTheUpdateStartsTheDownload() {
        Backend.stub.reset(newerVersionSeed())
        val app = AppDriver.launch()
        assertTrue(app.texts().toString(), app.waitFor("立即更新", 20_000))
        app.tap("立即更新")
        // Accepting shows the download.
        assertTrue(app.texts().toString(), app.waitFor("下载更新"))
    }
}
