/*
 * Switches the printer type by updating state, saving the setting locally, and reconfiguring
 * PrinterManager, then confirms with a success toast naming the type.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.PrinterManager

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 切换打印机类型 - 使用Orbit格式实现
 */
suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.switchPrinterTypeAction(printerType: String) {
    val currentSetting =
        state.printerSetting
    val updatedSetting =
        currentSetting.copy(printerType = printerType)

    // Only printerType changes, and the other setting fields are copied from the current state.
    reduce { state.copy(printerSetting = updatedSetting) }

    // 保存到本地
    LocalSettingUtils.setLocalPrinterSetting(updatedSetting)

    // 切换打印机管理器
    PrinterManager.switchPrinterType(printerType)
    PrinterManager.init(printerType)

    // Any unrecognised type string is labelled as the generic USB printer. The toast always
    // reports success.
    postSideEffect(
        SettingsContract.SideEffect.ShowToast(
            "已切换到${
                when (printerType) {
                    "MEITUAN_USB" -> "美团USB"
                    "MEITUAN_INNER" -> "美团内置"
                    "XINYECLOUD" -> "芯烨云"
                    "JGPRINTER" -> "佳博"
                    else -> "USB"
                }
            }打印机", ToastType.SUCCESS
        )
    )
}
