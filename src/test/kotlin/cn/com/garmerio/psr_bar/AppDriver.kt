/*
 * Drives the real app under Robolectric the way a person does: starts MainActivity (BarApp first),
 * reads the texts on screen from Compose semantics (every window, dialogs included), taps a text,
 * types into a field, presses a key, waits for a text, and saves a screenshot. Used by the tests
 * and by AppRunner, the README's start command.
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import cn.com.garmerio.psr_bar.ui.activities.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

class AppDriver private constructor(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()

    companion object {
        fun launch(): AppDriver = AppDriver(Robolectric.buildActivity(MainActivity::class.java).setup()).also { it.idle() }
    }

    /** Lets the main looper run [ms] of app time in small steps, and background work real time. */
    fun idle(ms: Long = 200) {
        var left = ms
        while (left > 0) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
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

    private fun nodes(merged: Boolean): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return rootViews().flatMap { composeRoots(it) }.flatMap {
            all(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode)
        }
    }

    private fun textsOf(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text) ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /** Every text on screen, in layout order. */
    fun texts(): List<String> = nodes(false).flatMap { textsOf(it) }.filter { it.isNotBlank() }

    fun shows(text: String): Boolean = texts().any { it == text }

    /** Waits up to [timeoutMs] of app and real time for [text] to show. */
    fun waitFor(text: String, timeoutMs: Long = 15_000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (shows(text)) return true
            idle(100)
        }
        return shows(text)
    }

    /** Taps the clickable element that holds [text] (the [nth] one where several do). */
    fun tap(text: String, nth: Int = 0) {
        val hits = nodes(true).filter { n -> textsOf(n).any { it == text } }
        val target = hits.mapNotNull { n ->
            generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
        }.distinct().getOrNull(nth) ?: error("nothing to tap holds '$text'; on screen: ${texts()}")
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
