/*
 * The README's start command: launches the app under Robolectric and runs the steps of the file
 * named by -Dsteps, printing the texts on screen after each, and the latest toast where a step
 * showed one. One step a line ('#' starts a comment):
 *   tap TEXT [N]          tap the (Nth) clickable element holding TEXT
 *   tapright TEXT [N]     tap the (Nth) clickable right of TEXT on its line (an icon button)
 *   longtap TEXT [N]      long-press the (Nth) element holding TEXT
 *   type N TEXT           type TEXT into the Nth text field on screen
 *   toggle N              flip the Nth switch on screen
 *   key NAME              press a key (ENTER, BACK, DEL, 0-9 ...)
 *   wait TEXT [SECONDS]   wait for TEXT to show (default 15 s)
 *   idle SECONDS          let the app run
 *   screenshot FILE.png   save the screen
 *   usb NAME              plug a USB printer named NAME in
 *   sunmi                 give the Sunmi built-in printer stand-in a printer
 *   meituan               attach the Meituan built-in printer
 *   printed               print what the printer stand-ins were sent
 * Not a test: surefire runs it only when named (-Dtest=AppRunner).
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import com.gprinter.io.UsbPort
import com.sunmi.printerx.PrinterSdk
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class AppRunner {
    @After
    fun tearDown() {
        AppDriver.finishAll()
        stopKoin()
    }

    @Test
    fun run() {
        val steps = File(System.getProperty("steps") ?: error("give the steps file: -Dsteps=FILE")).readLines()
        val app = AppDriver.launch()
        var toastsSeen = 0
        fun show(step: String) {
            println("== $step\n${app.texts()}")
            val toasts = app.toasts()
            if (toasts.size > toastsSeen) println("toast: ${toasts.last()}")
            toastsSeen = toasts.size
        }
        show("start")
        for (raw in steps) {
            val line = raw.substringBefore('#').trim()
            if (line.isEmpty()) continue
            val (cmd, rest) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (cmd) {
                "tap", "tapright", "longtap" -> {
                    val n = rest.substringAfterLast(' ').toIntOrNull()?.takeIf { ' ' in rest }
                    val text = if (n != null) rest.substringBeforeLast(' ') else rest
                    when (cmd) {
                        "tap" -> app.tap(text, n ?: 0)
                        "tapright" -> app.tapRightOf(text, n ?: 0)
                        else -> app.longTap(text, n ?: 0)
                    }
                }
                "type" -> app.type(rest.substringBefore(' ').toInt(), rest.substringAfter(' '))
                "key" -> app.key(rest)
                "toggle" -> app.toggle(rest.toInt())
                "wait" -> {
                    val secs = rest.substringAfterLast(' ').toLongOrNull()
                    val text = if (secs != null) rest.substringBeforeLast(' ') else rest
                    if (!app.waitFor(text, (secs ?: 15) * 1000)) println("!! '$text' did not show")
                }
                "idle" -> app.idle(rest.toLong() * 1000)
                "screenshot" -> app.screenshot(File(rest)).also { println("saved $rest") }
                "usb" -> AppDriver.plugUsbPrinter(rest)
                "sunmi" -> PrinterSdk.getInstance().printers += PrinterSdk.Printer()
                "meituan" -> MeituanPrinter.attached = true
                "printed" -> println("USB printer: ${UsbPort.written.map { it.size }} bytes a write; " +
                    "Meituan printer: ${MeituanPrinter.printed.map { it.size }} bytes a job; Sunmi printer: " +
                    PrinterSdk.getInstance().printers.flatMap { it.lineApi().sent }.map { if (it is Bitmap) "bitmap ${it.width}" else "$it".trim() })
                else -> error("unknown step: $line")
            }
            show(line)
        }
    }
}
