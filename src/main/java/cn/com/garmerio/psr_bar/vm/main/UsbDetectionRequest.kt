/*
 * Detects USB printers and publishes them to the settings state. If the locally saved printer is
 * among them, it reconfigures PrinterManager for that printer's type, connects, and reports the
 * result as a toast side effect. Any exception is passed to the view model's error handler.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.content.Context

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterDetector
import cn.com.garmerio.psr_bar.utils.PrinterManager

import kotlinx.coroutines.CoroutineScope

/**
 * USB打印机检测请求
 * 检测USB打印机，并自动连接已保存的打印机
 */
suspend fun CoroutineScope.usbDetectionRequest(context: Context, viewModel: SettingsViewModel) {
    try {
        // 检测所有USB打印机
        val usbPrinters = PrinterDetector.detectAllPrinters(context)

        // An empty result stops here, so usbDeviceList keeps its previous value and no
        // connection is attempted.
        if (usbPrinters.isEmpty()) {
            viewModel.handleNoDeviceFound()
            return
        }

        // 处理成功检测结果 - 使用intent以产生新状态
        viewModel.intent {
            reduce { state.copy(usbDeviceList = usbPrinters) }
        }

        val savedPrinter =
            LocalSettingUtils.getLocalPrinterSetting().usbDeviceName
        // An empty name means nothing was saved. A saved printer that is not currently detected is
        // skipped with no toast.
        if (savedPrinter.isNotEmpty() && usbPrinters.contains(savedPrinter)) {
            val printerType =
                PrinterDetector.getPrinterType(savedPrinter)
            PrinterManager.switchPrinterType(printerType)
            PrinterManager.init(printerType)
            val connectSuccess = PrinterManager.connect(
                context,
                savedPrinter
            )

            // 连接结果通过intent发出
            viewModel.intent {
                postSideEffect(
                    SettingsContract.SideEffect.ShowToast(
                        if (connectSuccess) "打印机连接成功" else "打印机连接失败",
                        if (connectSuccess) ToastType.SUCCESS else ToastType.ERROR
                    )
                )
            }
        }
    } catch (e: Exception) {
        viewModel.handleDetectionError(
            e
        )
    }
}
