/*
 * Replaces the USB device name list in state as a whole; nothing is merged with the old list.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun updateUsbDeviceListAction(
    syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>,
    list: List<String>,
) {
    syntax.reduce { state.copy(usbDeviceList = list) }
}
