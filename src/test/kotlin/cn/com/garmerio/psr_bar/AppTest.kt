package cn.com.garmerio.psr_bar

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.stub.backend.StubBackend
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Each test starts the app afresh against a freshly seeded stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
abstract class AppTest {
    @Before
    fun freshStart() {
        Backend.stub.reset()
        // On a device blankj's content provider hands it the Application; Robolectric runs that once.
        Utils.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopApp() {
        AppDriver.finishAll()
        stopKoin()
        // blankj keeps the preferences it opened first in a static cache: empty them for the next test.
        SPUtils.getInstance().clear(true)
        SPUtils.getInstance("Utils").clear(true)
    }

    fun AppDriver.string(id: Int): String = activity.getString(id)

    /** First-run device set-up with the admin's phone and [password]. */
    fun AppDriver.setUpDevice(password: String = ADMIN_PASSWORD) {
        check(waitFor(string(R.string.init_your_smart_restaurant), 20_000)) { texts() }
        type(0, ADMIN_PHONE)
        type(1, password)
        tap(string(R.string.login))
    }

    /** Device set-up, then the staff [name]'s PIN login. */
    fun AppDriver.pinLogin(name: String, pin: String) {
        setUpDevice()
        check(waitFor(name)) { texts() }
        tap(name)
        pin.forEach { tap(it.toString()) }
        tap(string(R.string.login))
    }

    /** Table 大厅2号's open order 1, on the checkout screen. */
    fun AppDriver.openCheckout() {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor("大厅2号")) { texts() }
        tap("大厅2号")
        check(waitFor("订单 1")) { texts() }
        tap("订单 1")
        tap("结账")
        check(waitUntil { MainNav.currentRoute() == MainDestination.Checkout.route })
        check(waitFor(string(R.string.confirm_receipt))) { texts() }
    }

    /** A copy of the stub backend's seed with [edit] applied, for a test's own data. */
    fun seedWith(edit: (String) -> String): File = File.createTempFile("seed", ".json").apply {
        writeText(edit(StubBackend::class.java.getResourceAsStream("/seed.json")!!.bufferedReader().readText()))
        deleteOnExit()
    }

    companion object {
        const val ADMIN_PHONE = "13899110001"
        const val ADMIN_PASSWORD = "admin123"
        const val ADMIN = "艾力·买买提"
        const val ADMIN_PIN = "8888"
        const val WAITER = "古丽娜尔·吐尔逊"
        const val WAITER_PIN = "2468"
        const val CASHIER = "迪丽努尔·阿不都"
        const val CASHIER_PIN = "1357"
    }
}
