/*
 * UI tests for the settings page and for printing, logged in as the admin. A test picks a printer
 * type or device on the page and then checks four things: the saved LocalPrinterSetting,
 * PrinterManager's state, what reached each printer, and, through SettingRepo, the merchant
 * setting on the backend. Output is checked in UsbPort.written for USB, MeituanPrinter.printed for
 * the Meituan built-in printer and the Sunmi printer's lineApi().sent. Those records and the
 * connection live in shared objects, so they are emptied before and after each test and the Sunmi
 * printer is removed after each test.
 */
package cn.com.garmerio.psr_bar

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterManager
import com.gprinter.io.UsbPort
import com.sunmi.printerx.PrinterSdk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The seed's admin may use the settings; the seed's merchant prints returns in the kitchen and starts its day at 06:00. */
class SettingsPageTest : AppTest() {
    /**
     * The device name the picker lists once plugUsbPrinter has registered it, and the name the
     * setting saves as usbDeviceName.
     */
    private val usbPrinter = "GP-58 Thermal Printer"
    /**
     * Added to the SDK's printer list only by the test that needs a Sunmi printer present.
     */
    private val sunmi = PrinterSdk.Printer()

    // The printers are devices: they stay plugged in from one test to the next unless taken away.
    @Before
    fun noPrinters() {
        // Disconnecting and clearing the records makes counts such as UsbPort.written.size count
        // only the current test's prints.
        PrinterManager.disconnect()
        UsbPort.written.clear()
        MeituanPrinter.printed.clear()
        MeituanPrinter.attached = false
    }

    @After
    fun unplugPrinters() {
        // Removing a printer that was never added leaves the list as it was, so this runs after
        // every test.
        PrinterSdk.getInstance().printers -= sunmi
        noPrinters()
    }

    private fun AppDriver.openSettings() {
        pinLogin(ADMIN, ADMIN_PIN)
        check(waitFor(string(R.string.setting))) { texts() }
        tap(string(R.string.setting))
        // 06:00 is the seed's business day cut hour, shown only once the merchant setting has come
        // from the backend.
        check(waitFor("06:00")) { texts() } // the merchant setting has loaded
    }

    /**
     * The USB type must be chosen first, since only then does the page offer the device picker.
     */
    private fun AppDriver.connectUsbPrinter() {
        tap(string(R.string.setting_usb_printer))
        tap(string(R.string.setting_please_select_printer))
        tap(usbPrinter)
        check(waitFor("USB打印机连接成功")) { texts() }
    }

    private fun saved() = LocalSettingUtils.getLocalPrinterSetting()
    /**
     * Takes the repository flow's first result; getOrThrow fails the test on an error instead of
     * returning a default.
     */
    private fun merchantSetting() = runBlocking { SettingRepo.getMerchantSetting().first().getOrThrow() }
    /**
     * 384 pixels wide, the width the shift slip's bitmap has on the inner printer.
     */
    private fun bitmap() = Bitmap.createBitmap(384, 40, Bitmap.Config.ARGB_8888)

    /**
     * Choosing the Meituan printer also saves a paper width of 576, and only the USB type turns
     * useInnerPrinter off and shows the device choice.
     */
    @Test
    fun choosingThePrinterTypeIsSavedAndOnlyAUsbPrinterAsksForADevice() {
        val app = AppDriver.launch()
        app.openSettings()
        val selectPrinter = app.string(R.string.setting_select_printer)
        app.tap(app.string(R.string.setting_sunmi_inner_printer))
        assertEquals(listOf("SUNMI_INNER", true), saved().let { listOf(it.printerType, it.useInnerPrinter) })
        assertFalse(app.shows(selectPrinter))
        app.tap(app.string(R.string.setting_meituan_inner_printer))
        assertEquals(listOf("MEITUAN_INNER", true, 576), saved().let { listOf(it.printerType, it.useInnerPrinter, it.paperWidth) })
        assertEquals("MEITUAN_INNER", PrinterManager.getPrinterType())
        app.tap(app.string(R.string.setting_usb_printer))
        assertEquals(listOf("JGPRINTER", false), saved().let { listOf(it.printerType, it.useInnerPrinter) })
        assertTrue(app.shows(selectPrinter))
    }

    /**
     * The page starts disconnected; connecting saves the device name and makes PrinterManager
     * report USB and connected.
     */
    @Test
    fun aDetectedUsbPrinterIsPickedAndConnected() {
        AppDriver.plugUsbPrinter(usbPrinter)
        val app = AppDriver.launch()
        app.openSettings()
        assertTrue(app.shows(app.string(R.string.disconnected_printer)))
        app.connectUsbPrinter()
        assertTrue(app.waitFor(app.string(R.string.connected_printer)))
        assertEquals(usbPrinter, saved().usbDeviceName)
        assertEquals("JGPRINTER", PrinterManager.getPrinterType())
        assertTrue(PrinterManager.isConnected())
    }

    /**
     * With no device plugged, detection reports it and nothing is saved.
     */
    @Test
    fun noUsbPrinterFoundSaysSo() {
        val app = AppDriver.launch()
        app.openSettings()
        app.tap(app.string(R.string.setting_detect_connection))
        assertTrue(app.waitFor("未检测到打印机，请检查USB连接"))
        assertEquals("", saved().usbDeviceName)
    }

    /**
     * 80mm saves as 576; copy count 2 and blank rows 3 are picked from the chips. The test print
     * then writes once per copy.
     */
    @Test
    fun paperWidthCopiesAndBlankLinesAreSavedAndUsedByTheNextPrint() {
        AppDriver.plugUsbPrinter(usbPrinter)
        val app = AppDriver.launch()
        app.openSettings()
        app.connectUsbPrinter()
        app.tap("80mm")
        app.tap("1")
        app.tap("2")
        app.tap("0")
        app.tap("3")
        assertEquals(listOf(576, 2, 3), saved().let { listOf(it.paperWidth, it.copyCount, it.blankRowCount) })
        app.tap(app.string(R.string.print_test))
        assertTrue(app.waitFor("打印测试成功"))
        // two copies, each: initialise, the test line, three blank lines (a feed and a newline each), the cut
        assertEquals(2, UsbPort.written.size)
        assertTrue(UsbPort.written.all { String(it, Charsets.ISO_8859_1).contains("hello!\n\n" + "\n\n".repeat(3)) })
    }

    /**
     * Disconnecting also clears the saved device, so nothing reconnects at the next start.
     */
    @Test
    fun aTestReceiptPrintsAndDisconnectingForgetsThePrinter() {
        AppDriver.plugUsbPrinter(usbPrinter)
        val app = AppDriver.launch()
        app.openSettings()
        app.connectUsbPrinter()
        app.tap(app.string(R.string.print_test))
        assertTrue(app.waitFor("打印测试成功"))
        assertEquals(1, UsbPort.written.size)

        app.tap(app.string(R.string.print_disconnect))
        assertTrue(app.waitFor("打印机已断开"))
        assertTrue(app.waitFor(app.string(R.string.disconnected_printer)))
        assertFalse(PrinterManager.isConnected())
        assertEquals("", saved().usbDeviceName)
    }

    /**
     * Neither the test print nor a print from MainActivity reaches a printer when no type or
     * device is set.
     */
    @Test
    fun withNoPrinterChosenNothingPrints() {
        val app = AppDriver.launch()
        app.openSettings()
        app.tap(app.string(R.string.print_test))
        assertTrue(app.waitFor("打印测试失败，请先连接打印机！"))
        app.activity.printBitmapInMainActivity(bitmap())
        assertTrue(app.waitFor("未连接打印机"))
        assertTrue(UsbPort.written.isEmpty())
    }

    @Test
    fun returningAWholeOrderToTheKitchenIsSwitchedOnTheBackend() {
        val app = AppDriver.launch()
        app.openSettings()
        // The first switch on the page; the seed has it on, so one toggle turns it off on the
        // backend.
        app.toggle(0)
        assertTrue(app.waitFor("整单退不再通知后厨"))
        assertFalse(merchantSetting().enable_return_order_kitchen_print)
    }

    /**
     * Picking an hour asks first; cancelling leaves 6 on the backend, confirming stores 8 and
     * shows 08:00.
     */
    @Test
    fun theBusinessDayCutHourChangesOnlyOnceConfirmed() {
        val app = AppDriver.launch()
        app.openSettings()
        app.tap("06:00")
        app.tap("08:00")
        assertTrue(app.shows(app.string(R.string.business_day_cut_confirm_msg)))
        app.tap(app.string(R.string.business_day_cut_confirm_cancel))
        assertEquals(6, merchantSetting().business_day_cut_hour)

        app.tap("06:00")
        app.tap("08:00")
        app.tap(app.string(R.string.business_day_cut_confirm_ok))
        assertTrue(app.waitFor("营业日开始已更新"))
        assertEquals(8, merchantSetting().business_day_cut_hour)
        assertTrue(app.shows("08:00"))
    }

    /**
     * The saved device is plugged in before launch, so the app connects at start without the
     * settings page being opened.
     */
    @Test
    fun theSavedPrinterIsReconnectedAtStart() {
        AppDriver.plugUsbPrinter(usbPrinter)
        LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(usbDeviceName = usbPrinter))
        val app = AppDriver.launch()
        assertTrue(app.waitUntil { PrinterManager.isConnected() })
        app.openSettings()
        app.tap(app.string(R.string.print_test))
        assertTrue(app.waitFor("打印测试成功"))
        assertEquals(1, UsbPort.written.size)
    }

    /**
     * The saved device is not plugged in, so the reconnect at start fails.
     */
    @Test
    fun aFailedReconnectAtStartIsReportedOnTheSettingsPage() {
        // the same view model: what MainActivity's reconnect reports shows on the page
        LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(usbDeviceName = usbPrinter))
        val app = AppDriver.launch()
        app.openSettings()
        assertTrue(app.waitFor("打印机连接失败，请检查设备状态"))
    }

    /**
     * The cashier's shift handover prints its slip on the Meituan built-in printer when that type
     * is saved.
     */
    @Test
    fun theShiftSlipPrintsOnTheMeituanBuiltInPrinter() {
        MeituanPrinter.attached = true
        LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(printerType = "MEITUAN_INNER", useInnerPrinter = true, paperWidth = 576))
        val app = AppDriver.launch()
        app.pinLogin(CASHIER, CASHIER_PIN)
        check(app.waitFor(app.string(R.string.shift_menu))) { app.texts() }
        app.tap(app.string(R.string.shift_menu))
        check(app.waitFor(app.string(R.string.shift_info))) { app.texts() }
        app.type(0, "400")
        app.type(1, "150")
        // The first tap opens the confirmation and the second, on the same label, confirms it.
        app.tap(app.string(R.string.shift_confirm_btn))
        app.waitFor(app.string(R.string.shift_confirm_msg))
        app.tap(app.string(R.string.shift_confirm_btn))
        assertTrue(app.waitUntil { MeituanPrinter.printed.isNotEmpty() })
        assertTrue(app.waitFor("打印成功"))
    }

    /**
     * All three printers are present at once, and each print goes only to the type the current
     * setting names.
     */
    @Test
    fun printsGoByTypeMeituanFirstThenSunmiThenUsbWithTheirCopiesAndBlankLines() {
        MeituanPrinter.attached = true
        PrinterSdk.getInstance().printers += sunmi
        AppDriver.plugUsbPrinter(usbPrinter)
        LocalSettingUtils.setLocalPrinterSetting(LocalPrinterSetting(usbDeviceName = usbPrinter))
        val app = AppDriver.launch()
        assertTrue(app.waitUntil { PrinterManager.isConnected() })

        fun print(setting: LocalPrinterSetting) {
            LocalSettingUtils.setLocalPrinterSetting(setting)
            app.activity.printBitmapInMainActivity(bitmap())
            // Printing runs asynchronously, so a second passes before the records are counted.
            app.idle(1000)
        }
        print(LocalPrinterSetting(usbDeviceName = usbPrinter, copyCount = 2))
        assertEquals(2, UsbPort.written.size)
        print(LocalPrinterSetting(printerType = "SUNMI_INNER", useInnerPrinter = true, copyCount = 2, blankRowCount = 1))
        // Two copies with one blank row give, per copy, the bitmap, one newline and the cut.
        assertEquals(listOf("Bitmap", "\n", "AUTO_OUT", "Bitmap", "\n", "AUTO_OUT"),
            sunmi.lineApi().sent.map { if (it is Bitmap) "Bitmap" else it.toString() })
        print(LocalPrinterSetting(printerType = "MEITUAN_INNER", useInnerPrinter = true))
        assertTrue(app.waitUntil { MeituanPrinter.printed.size == 1 })
        // The Meituan print leaves the Sunmi record at its 6 entries and the USB record at its 2
        // writes.
        assertEquals(6, sunmi.lineApi().sent.size)
        assertEquals(2, UsbPort.written.size)
    }
}
