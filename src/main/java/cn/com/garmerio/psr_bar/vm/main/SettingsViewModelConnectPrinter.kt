/*
 * Connects to the printer through PrinterManager. A false result runs handleConnectionFailed and
 * an exception runs handleDetectionError, each inside an intent. Success posts nothing here; the result is returned.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.content.Context

import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.utils.PrinterManager

/**
 * ### 建立打印機連接
 *
 * 嘗試使用 PrinterManager 建立連線。若連線結果為未連接，會觸發連接失敗流程；
 * 如果過程中發生異常，則觸發檢測異常流程。
 */
internal suspend fun SettingsViewModel.connectToPrinterAction(setting: LocalPrinterSetting, context: Context): Boolean {
    return try {
        // The built-in type ignores usbDeviceName and connects by a fixed device name.
        val targetDeviceName = if (setting.printerType == "MEITUAN_INNER") {
            "美团内置打印机"
        } else setting.usbDeviceName
        val isConnected = PrinterManager.connect(context, targetDeviceName)
        if (!isConnected) {
            intent { handleConnectionFailedAction() }
        }
        isConnected
    } catch (e: Exception) {
        intent { handleDetectionErrorAction(e) }
        false
    }
}
