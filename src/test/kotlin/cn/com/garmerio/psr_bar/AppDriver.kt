/*
 * Drives the real app under Robolectric the way a person does: starts MainActivity (BarApp first),
 * reads the texts on screen from Compose semantics (every window, dialogs included), taps a text,
 * types into a field, presses a key, waits for a text, and saves a screenshot. Used by the tests
 * and by AppRunner, the README's start command. The app talks to the stub backend (stubs/backend),
 * started once in this JVM; the app's base URL setting points at it.
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import cn.com.garmerio.stub.backend.StubBackend
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Debian's mosquitto on a free loopback port, and the stub backend publishing to it. */
object Backend {
    val brokerUrl: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val conf = File.createTempFile("mosquitto", ".conf").apply {
            writeText("listener $port 127.0.0.1\nallow_anonymous true\n")
            deleteOnExit()
        }
        val broker = ProcessBuilder("mosquitto", "-c", conf.path).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        Runtime.getRuntime().addShutdownHook(Thread { broker.destroy() })
        val end = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < end && broker.isAlive) { "mosquitto did not start" }
            Thread.sleep(50)
        }
        "tcp://127.0.0.1:$port"
    }

    val stub: StubBackend by lazy {
        System.setProperty("psr_bar.mqtt_broker_url", brokerUrl)
        StubBackend.start(0, brokerUrl).also { System.setProperty("psr_bar.api_base_url", it.baseUrl()) }
    }

    /** A call to the stub backend's API as another device, logged in as the cashier unless [login] says who; the whole reply. */
    fun api(method: String, path: String, body: String? = null, login: String = """{"phone":"13899110003","password":"1357"}"""): JSONObject {
        fun call(method: String, path: String, body: String?, staff: JSONObject?): JSONObject {
            val c = URL(stub.baseUrl() + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            c.setRequestProperty("Content-Type", "application/json")
            staff?.let {
                c.setRequestProperty("Staff-Id", it.getString("id"))
                c.setRequestProperty("Merchant-Id", it.getString("merchant_id"))
                c.setRequestProperty("Authorization", it.getString("token"))
            }
            body?.let { b -> c.doOutput = true; c.outputStream.use { it.write(b.toByteArray()) } }
            return JSONObject(c.inputStream.bufferedReader().readText())
        }
        val staff = call("POST", "merchant-staff/login", login, null).getJSONObject("data")
        return call(method, path, body, staff)
    }
}

class AppDriver private constructor(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()

    companion object {
        private val launched = mutableListOf<AppDriver>()

        /**
         * As Compose's own test rule does, infinite animations end at once: a popup (a dropdown
         * menu) polls its position every frame, and the looper would never go idle.
         */
        init {
            @OptIn(InternalComposeUiApi::class)
            WindowRecomposerPolicy.setFactory { view ->
                view.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
                    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R =
                        throw CancellationException("no infinite animations here")
                })
            }
        }

        fun launch(): AppDriver {
            Backend.stub
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(MeituanPrinter.component, MeituanPrinter)
            return AppDriver(Robolectric.buildActivity(MainActivity::class.java).setup()).also { launched += it; it.idle() }
        }

        /** Plugs a USB printer named [product] into Robolectric's UsbManager. */
        fun plugUsbPrinter(product: String, path: String = "/dev/bus/usb/001/002") {
            val device: UsbDevice = UsbDevice.Builder(
                path, 0x0483, 0x5720, 7, 1, 2, "POS", product, "1.0", emptyArray(), "SN1", false, false, false, false, false,
            ).build(android.hardware.usb.IUsbSerialReader.Default())
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        }

        /** Ends every activity launched, so that no work of theirs outlives the run. */
        fun finishAll() {
            launched.forEach { if (!it.activity.isDestroyed) it.controller.pause().stop().destroy() }
            launched.clear()
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * Lets the app run [ms]: the main looper's clock in 50 ms steps, kept in pace with real time,
     * in which the app's background work (network, delays on other dispatchers) runs.
     */
    fun idle(ms: Long = 200) {
        var left = ms
        while (left > 0) {
            val start = System.currentTimeMillis()
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            // Compose lays out in the draw pass, which Robolectric does not run by itself.
            rootViews().flatMap { composeRoots(it) }.filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
            Thread.sleep((50 - (System.currentTimeMillis() - start)).coerceIn(1, 50))
            left -= 50
        }
    }

    private fun rootViews(): List<View> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val global = wmg.getMethod("getInstance").invoke(null)
        val field = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(global) as List<View>).toList()
    }

    private fun composeRoots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The semantics nodes of each window, topmost (a dialog) first. */
    private fun windows(merged: Boolean): List<List<SemanticsNode>> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return rootViews().reversed().map { v ->
            composeRoots(v).flatMap {
                all(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode)
            }
        }
    }

    private fun nodes(merged: Boolean): List<SemanticsNode> = windows(merged).reversed().flatten()

    private fun textsOf(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text) ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /** Every text on screen, in layout order. */
    fun texts(): List<String> = nodes(false).flatMap { textsOf(it) }.filter { it.isNotBlank() }

    /** The texts of every toast shown so far. */
    fun toasts(): List<String> = shadowOf(activity.application).shownToasts.mapNotNull { toast ->
        (ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadowOf(toast)) as String?)
            ?: (toast.view as? ViewGroup)?.let { v ->
            (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()?.text?.toString()
        } ?: (toast.view as? TextView)?.text?.toString()
    }

    /** The text shown right after [label], such as the value beside it. */
    fun after(label: String): String = texts().let { it[it.indexOf(label) + 1] }

    fun shows(text: String): Boolean = texts().any { it == text } || text in toasts()

    /** Waits up to [timeoutMs] for [done] to hold. */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (done()) return true.also { idle() }
            idle(100)
        }
        return done()
    }

    /** Waits up to [timeoutMs] for [text] to show. */
    fun waitFor(text: String, timeoutMs: Long = 15_000): Boolean = waitUntil(timeoutMs) { shows(text) }

    /**
     * Taps the clickable element that holds [text] (the [nth] one where several do), or else the
     * clickable nearest to it (an avatar above its name).
     */
    fun tap(text: String, nth: Int = 0) {
        // A user taps the topmost window that shows the text (a dialog over the screen).
        val all = windows(true).firstOrNull { w -> w.any { n -> textsOf(n).any { it == text } } } ?: emptyList()
        val clickables = all.filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        val hits = all.filter { n -> textsOf(n).any { it == text } }
        val direct = hits.mapNotNull { n -> generateSequence(n) { it.parent }.firstOrNull { it in clickables } }
        val target = direct.ifEmpty {
            hits.mapNotNull { n -> clickables.minByOrNull { (it.boundsInRoot.center - n.boundsInRoot.center).getDistance() } }
        }.distinct().getOrNull(nth) ?: error("nothing to tap holds '$text'; on screen: ${texts()}")
        target.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Long-presses the clickable element that holds [text] (the [nth] one where several do). */
    fun longTap(text: String, nth: Int = 0) {
        val all = windows(true).firstOrNull { w -> w.any { n -> textsOf(n).any { it == text } } } ?: emptyList()
        val target = all.filter { n -> textsOf(n).any { it == text } }.mapNotNull { n ->
            generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnLongClick) != null }
        }.distinct().getOrNull(nth) ?: error("nothing to long-press holds '$text'; on screen: ${texts()}")
        target.config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }

    /**
     * Taps the [nth] clickable right of [text] on its line (an icon button of a list row, which
     * has no text of its own), counting from the left.
     */
    fun tapRightOf(text: String, nth: Int = 0) {
        val label = nodes(false).firstOrNull { n -> textsOf(n).any { it == text } } ?: error("'$text' not on screen: ${texts()}")
        val b = label.boundsInRoot
        val target = nodes(true).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .filter { it.boundsInRoot.left >= b.right && it.boundsInRoot.top < b.center.y && it.boundsInRoot.bottom > b.center.y }
            .sortedBy { it.boundsInRoot.left }.getOrNull(nth) ?: error("nothing to tap right of '$text'")
        target.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Replaces the text of the [index]th text field on screen. */
    fun type(index: Int, text: String) {
        val fields = nodes(true).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        val field = fields.getOrNull(index) ?: error("no text field $index; ${fields.size} on screen")
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Flips the [index]th switch (or checkbox) on screen. */
    fun toggle(index: Int) {
        val switches = nodes(true).filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        val switch = switches.getOrNull(index) ?: error("no switch $index; ${switches.size} on screen")
        switch.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Presses a key by its KeyEvent name (ENTER, BACK, 0-9, ...). */
    fun key(name: String) {
        val code = KeyEvent.keyCodeFromString("KEYCODE_${name.uppercase()}")
        if (code == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressedDispatcher.onBackPressed()
        } else {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        idle()
    }

    /** Saves the activity's window as a PNG (needs Robolectric's native graphics mode). */
    fun screenshot(file: File) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
