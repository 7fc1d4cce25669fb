/*
 * Ends detection by clearing isLoading and replacing usbDeviceList with the given list, then posts a
 * success toast with the list size.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.showUsbDevices(
    validDevices: List<String>
) {
    reduce {
        state.copy(
            isLoading = false, usbDeviceList = validDevices
        )
    }
    // It is still posted for an empty list and reports zero.
    postSideEffect(
        SettingsContract.SideEffect.ShowToast(
            "检测到${validDevices.size}个打印机", ToastType.SUCCESS
        )
    )
}
