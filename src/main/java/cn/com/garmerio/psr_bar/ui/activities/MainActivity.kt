/*
 * Hosts the Compose UI, turns hardware-keyboard barcode scans into barcode posts, and sends
 * bitmaps or test receipts to one of three printer paths. A HotSpot callback flips
 * keyboardScanMode; while it is on, dispatchKeyEvent collects digit keys into barcode and posts
 * the buffer on Enter. Printing reads LocalSettingUtils.getLocalPrinterSetting(), so
 * LocalSettingUtils.init in onCreate must run before any print call. The Sunmi printer reference
 * is cached in innerPrinter by initPrinter and refreshed before each Sunmi print. All printing
 * runs on Dispatchers.IO, and every toast is posted back with runOnUiThread.
 */
package cn.com.garmerio.psr_bar.ui.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import cn.com.garmerio.psr_bar.utils.HotSpot
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterManager
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel
import com.blankj.utilcode.util.LogUtils
import com.sunmi.printerx.PrinterSdk
import com.sunmi.printerx.style.BitmapStyle
import com.sunmi.printerx.style.TextStyle
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

class MainActivity : ComponentActivity() {
    // 商米内置打印机
    private var innerPrinter: PrinterSdk.Printer? = null
    /**
     * Written only by the HotSpot callback registered in init; while true, dispatchKeyEvent takes
     * every key event.
     */
    private var keyboardScanMode: Boolean = false
    /**
     * Holds the digits typed since the last Enter; it is cleared only after being posted.
     */
    private var barcode: String = ""

    private val scanModeListener: (Boolean) -> Unit = {
        this.keyboardScanMode = it
    }

    /**
     * Runs while the activity is constructed, before onCreate, so scan-mode changes are tracked
     * from the first key event; the lazy Koin delegate resolves on first access here.
     */
    init {
        val hotSpot: HotSpot by KoinJavaComponent.inject(HotSpot::class.java)
        hotSpot.onKeyBoardScanModeChange = scanModeListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before printBitmapInMainActivity or printTestReceipt, because both read
        // localPrinterSetting.
        LocalSettingUtils.init(this@MainActivity)

        // 商米内置打印机初始化
        initPrinter()

        // The activity's own instance, the one SettingsPage shows.
        val settingsViewModel: SettingsViewModel by viewModel()
        // Started after initPrinter, so the Sunmi lookup and the automatic printer connection run
        // side by side.
        settingsViewModel.autoConnectPrinter(this@MainActivity)

        enableEdgeToEdge()

        setContent {
            App()
        }
    }

    /**
     * In scan mode every event is consumed, key-up events included, so none reaches the focused
     * Compose view. For the key-downs 4, 2, Enter, the buffer grows to "42", that value is posted,
     * and the buffer resets.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (keyboardScanMode) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val unicodeChar = event.unicodeChar.toChar()
                LogUtils.i(unicodeChar)
                // Non-digit keys other than Enter are dropped without changing the buffer.
                if (unicodeChar in '0'..'9') {
                    barcode += unicodeChar
                } else {
                    if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                        val hotSpot: HotSpot by KoinJavaComponent.inject(HotSpot::class.java)
                        hotSpot.postBarCode(barcode)
                        barcode = ""
                    }
                }
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Branches are checked in a fixed order: the MEITUAN_INNER type comes first, even if
     * useInnerPrinter is also set; then the Sunmi built-in printer; then the USB device. Each
     * branch returns after launching its own coroutine, so this method never blocks the caller.
     */
    fun printBitmapInMainActivity(bitmap: Bitmap) {
        val localPrinterSetting = LocalSettingUtils.getLocalPrinterSetting()

        if (localPrinterSetting.printerType == "MEITUAN_INNER") {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Init and connect are repeated on every print in this branch before
                    // printBitmap is called.
                    PrinterManager.init(localPrinterSetting.printerType)
                    PrinterManager.connect(this@MainActivity, "美团内置打印机")
                    PrinterManager.printBitmap(
                        bitmap,
                        bitmap.width,
                        localPrinterSetting.copyCount,
                        localPrinterSetting.blankRowCount,
                        onSuccess = {
                            runOnUiThread { Toasty.success(this@MainActivity, "打印成功").show() }
                        },
                        onError = { err ->
                            runOnUiThread { Toasty.error(this@MainActivity, err).show() }
                        })
                } catch (e: Exception) {
                    runOnUiThread { Toasty.error(this@MainActivity, "打印失败: ${e.message}").show() }
                }
            }
            return
        }

        if (localPrinterSetting.useInnerPrinter) {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Tries a fresh lookup first, waiting up to three seconds, then falls back to
                    // the cached innerPrinter.
                    val printer = getSunmiPrinterForPrint()
                    if (printer == null) {
                        runOnUiThread { Toasty.error(this@MainActivity, "商米打印机未就绪").show() }
                        return@launch
                    }
                    val lineApi = printer.lineApi()
                    val bitmapStyle = BitmapStyle.getStyle()
                    val textStyle = TextStyle.getStyle()

                    // Each copy prints the bitmap, then blankRowCount empty lines, then feeds the
                    // paper out. For example, copyCount 2 and blankRowCount 3 give two bitmaps,
                    // six newlines and two autoOut calls.
                    repeat(localPrinterSetting.copyCount) {
                        lineApi?.printBitmap(bitmap, bitmapStyle)
                        if (localPrinterSetting.blankRowCount > 0) {
                            repeat(localPrinterSetting.blankRowCount) {
                                lineApi?.printText("\n", textStyle)
                            }
                        }
                        lineApi?.autoOut()
                    }

                    runOnUiThread { Toasty.success(this@MainActivity, "打印成功").show() }
                } catch (e: Exception) {
                    LogUtils.e("商米打印异常: ${e.message}")
                    runOnUiThread { Toasty.error(this@MainActivity, "打印失败: ${e.message}").show() }
                }
            }
            return
        }

        // The USB path needs a stored device name. This check runs on the calling thread, so the
        // toast here is shown without runOnUiThread.
        if (localPrinterSetting.usbDeviceName.isEmpty()) {
            LogUtils.i("未连接打印机")
            Toasty.error(this@MainActivity, "未连接打印机").show()
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Unlike the Meituan branch, this path calls neither PrinterManager.init nor
                // connect before printing.
                PrinterManager.printBitmap(
                    bitmap,
                    bitmap.width,
                    localPrinterSetting.copyCount,
                    localPrinterSetting.blankRowCount,
                    onSuccess = {
                        runOnUiThread { Toasty.success(this@MainActivity, "打印成功").show() }
                    },
                    onError = { err ->
                        runOnUiThread { Toasty.error(this@MainActivity, err).show() }
                    })
            } catch (e: Exception) {
                runOnUiThread { Toasty.error(this@MainActivity, "打印失败: ${e.message}").show() }
            }
        }
    }

    /**
     * 初始化商米打印机
     */
    private fun initPrinter() {
        try {
            // Only onPrinters fills the cache. If the listener reports no printers, innerPrinter
            // stays null and isSunmiPrinterConnected returns false.
            PrinterSdk.getInstance().getPrinter(this, object : PrinterSdk.PrinterListen {
                override fun onDefPrinter(printer: PrinterSdk.Printer?) {
                }

                override fun onPrinters(printers: MutableList<PrinterSdk.Printer>?) {
                    // 获取到打印机列表，取第一个
                    if (!printers.isNullOrEmpty()) {
                        innerPrinter = printers[0]
                        LogUtils.i("商米内置打印机初始化成功")
                    }
                }
            })
        } catch (e: Exception) {
            LogUtils.e("initPrinter error: ${e.message}")
        }
    }

    /**
     * 释放打印机资源
     */
    override fun onDestroy() {
        super.onDestroy()
        val hotSpot: HotSpot by KoinJavaComponent.inject(HotSpot::class.java)
        if (hotSpot.onKeyBoardScanModeChange === scanModeListener) {
            hotSpot.onKeyBoardScanModeChange = {}
        }
        try {
            // Runs after super.onDestroy. It tears down the PrinterSdk singleton, which
            // refreshSunmiPrinter and initPrinter use.
            PrinterSdk.getInstance().destroy()
        } catch (e: Exception) {
            LogUtils.e("PrinterSdk destroy error: ${e.message}")
        }
    }

    /**
     * 刷新商米内置打印机
     */
    private suspend fun refreshSunmiPrinter(): PrinterSdk.Printer? {
        // The first call to complete wins, so whichever listener callback fires first decides the
        // result. onDefPrinter completes only with a non-null printer, while onPrinters completes
        // even with null when the list is empty.
        val deferred = CompletableDeferred<PrinterSdk.Printer?>()
        try {
            PrinterSdk.getInstance().getPrinter(this, object : PrinterSdk.PrinterListen {
                override fun onDefPrinter(printer: PrinterSdk.Printer?) {
                    if (printer != null) {
                        deferred.complete(printer)
                    }
                }

                override fun onPrinters(printers: MutableList<PrinterSdk.Printer>?) {
                    deferred.complete(printers?.firstOrNull())
                }
            })
            // The timeout is 3000 ms. On timeout, the result is null and the cached innerPrinter
            // is left unchanged.
            val printer = withTimeoutOrNull(3000) { deferred.await() }
            if (printer != null) {
                // A successful refresh replaces the cache, so later calls to
                // isSunmiPrinterConnected see the new printer.
                innerPrinter = printer
            }
            return printer
        } catch (e: Exception) {
            LogUtils.e("刷新商米打印机失败: ${e.message}")
        }
        return null
    }

    private suspend fun getSunmiPrinterForPrint(): PrinterSdk.Printer? {
        val printer = refreshSunmiPrinter()
        // Returns null only when both the refresh and the cache give nothing.
        return printer ?: innerPrinter
    }

    /**
     * 检查商米内置打印机是否连接
     */
    fun isSunmiPrinterConnected(): Boolean {
        // Reflects only the cached reference set by the SDK callbacks, not a live check of the
        // hardware.
        return innerPrinter != null
    }

    /**
     * 测试打印方法
     */
    fun printTestReceipt() {
        val localPrinterSetting = LocalSettingUtils.getLocalPrinterSetting()
        // Fails only when neither the built-in printer flag nor a USB device name is set.
        if (!localPrinterSetting.useInnerPrinter && localPrinterSetting.usbDeviceName.isEmpty()) {
            Toasty.error(this, "未选择打印机").show()
            return
        }

        // This path is chosen by printerType, while printBitmapInMainActivity uses the
        // useInnerPrinter flag for its Sunmi branch.
        if (localPrinterSetting.printerType == "SUNMI_INNER") {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val printer = getSunmiPrinterForPrint()
                    if (printer == null) {
                        runOnUiThread { Toasty.error(this@MainActivity, "商米打印机未就绪").show() }
                        return@launch
                    }
                    val lineApi = printer.lineApi()
                    val textStyle = TextStyle.getStyle()
                    repeat(localPrinterSetting.copyCount) {
                        // Each copy prints a fixed test line, then blankRowCount blank lines, then
                        // feeds the paper out.
                        lineApi?.printText("hello!\n\n", textStyle)
                        repeat(localPrinterSetting.blankRowCount) {
                            lineApi?.printText("\n", textStyle)
                        }
                        lineApi?.autoOut()
                    }
                    runOnUiThread { Toasty.success(this@MainActivity, "打印测试成功").show() }
                } catch (e: Exception) {
                    LogUtils.e("商米测试打印异常: ${e.message}")
                    runOnUiThread { Toasty.error(this@MainActivity, "打印失败: ${e.message}").show() }
                }
            }
            return
        }

        // Init runs on the calling thread before the coroutine starts. Connect runs only for
        // MEITUAN_INNER, so other types use whatever connection PrinterManager already has.
        PrinterManager.init(localPrinterSetting.printerType)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (localPrinterSetting.printerType == "MEITUAN_INNER") {
                    PrinterManager.connect(this@MainActivity, "美团内置打印机")
                }
                PrinterManager.printTestReceipt(
                    localPrinterSetting.copyCount,
                    localPrinterSetting.blankRowCount,
                    onSuccess = {
                        runOnUiThread { Toasty.success(this@MainActivity, "打印测试成功").show() }
                    },
                    onError = { err ->
                        runOnUiThread { Toasty.error(this@MainActivity, err).show() }
                    })
            } catch (e: Exception) {
                runOnUiThread { Toasty.error(this@MainActivity, "打印失败: ${e.message}").show() }
                // Logged after the toast is queued, with the full exception and not only its
                // message.
                LogUtils.e("PrintTestError", e)
            }
        }
    }
}
