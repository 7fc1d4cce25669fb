/*
 * Marks USB detection as in progress, and showUsbDevices resets isLoading.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.onUsbDetectionRequestedAction() {
    reduce {
        state.copy(isLoading = true)
    }
}
