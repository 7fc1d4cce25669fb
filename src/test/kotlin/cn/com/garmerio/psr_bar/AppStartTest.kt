package cn.com.garmerio.psr_bar

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class AppStartTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun firstStartShowsSplashThenLogin() {
        val app = AppDriver.launch()
        assertTrue(app.texts().toString(), app.shows(app.activity.getString(R.string.company_name)))
        val initTitle = app.activity.getString(R.string.init_your_smart_restaurant)
        assertTrue(app.texts().toString(), app.waitFor(initTitle, 20_000))
    }
}
