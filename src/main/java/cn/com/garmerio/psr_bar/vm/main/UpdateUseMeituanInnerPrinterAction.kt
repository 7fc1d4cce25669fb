/*
 * Selects the Meituan built-in printer. It clears usbDeviceName, fixes paperWidth at 576 and sets
 * useInnerPrinter, then reduces, persists, and switches and initialises PrinterManager with the
 * same type string before the toast.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterManager
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 使用美团内置80打印机 Action：切换到美团内置80打印机并设置宽度
 */
internal class UpdateUseMeituanInnerPrinterAction {
    suspend fun execute(syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>) = with(syntax) {
        val updated = state.printerSetting.copy(
            printerType = "MEITUAN_INNER",
            usbDeviceName = "",
            paperWidth = 576,
            useInnerPrinter = true
        )
        reduce { state.copy(printerSetting = updated) }
        LocalSettingUtils.setLocalPrinterSetting(updated)

        // 立即切换到美团内置打印机并初始化
        PrinterManager.switchPrinterType("MEITUAN_INNER")
        // This runs in the calling coroutine, so if init throws, the toast is skipped while state
        // and storage keep the new setting.
        PrinterManager.init("MEITUAN_INNER")

        postSideEffect(SettingsContract.SideEffect.ShowToast(
            "已切换到美团内置80打印机",
            ToastType.SUCCESS
        ))
    }
}
