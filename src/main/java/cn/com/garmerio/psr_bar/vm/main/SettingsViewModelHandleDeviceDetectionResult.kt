/*
 * Applies a USB scan result to the model. It selects the first device, or blanks the name when
 * none is found, and posts a matching toast. It always stores the full list.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

import org.orbitmvi.orbit.syntax.Syntax

/**
 * ### 處理 USB 打印機檢測結果的邏輯
 *
 * - 有有效設備：選用第一個設備並提示檢測成功。
 * - 無有效設備：清空設備名稱並提示未檢測到打印機。
 * 最後更新設備清單。
 */
internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.handleDeviceDetectionResultAction(
    validDevices: List<String>,
    model: SettingsViewModel
) {
    if (validDevices.isNotEmpty()) {
        // With several devices, list order decides: [A, B] selects A.
        model.updateUsbDeviceName(validDevices.first())
        postSideEffect(SettingsContract.SideEffect.ShowToast("打印机检测成功", ToastType.SUCCESS))
    } else {
        model.updateUsbDeviceName("")
        postSideEffect(SettingsContract.SideEffect.ShowToast("未检测到打印机，请检查连接", ToastType.ERROR))
    }
    model.updateUsbDeviceList(validDevices)
}
