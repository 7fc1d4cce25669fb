/*
 * Reports how a printer connection attempt ended with a success or error toast, then clears the
 * connecting flag in state.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun updateUsbDeviceNameResultAction(
    syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>,
    success: Boolean,
) {
    if (success) {
        syntax.postSideEffect(
            SettingsContract.SideEffect.ShowToast(
                "打印机连接成功",
                ToastType.SUCCESS
            )
        )
    } else {
        syntax.postSideEffect(
            SettingsContract.SideEffect.ShowToast(
                "打印机连接失败",
                ToastType.ERROR
            )
        )
    }

    // Runs after either branch, so the connecting flag is cleared whichever toast was shown.
    syntax.reduce { state.copy(isLoading = false) }
}
