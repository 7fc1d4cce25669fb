/*
 * Launches the app, checks that the company name shows at once, then waits up to 20 s for the
 * first-run set-up screen.
 */
package cn.com.garmerio.psr_bar

import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun firstStartShowsSplashThenLogin() {
        val app = AppDriver.launch()
        assertTrue(app.texts().toString(), app.shows(app.string(R.string.company_name)))
        assertTrue(app.texts().toString(), app.waitFor(app.string(R.string.init_your_smart_restaurant), 20_000))
    }
}
