/*
 * Reports a connection attempt through a toast only and leaves state untouched. Success and
 * failure differ only in text and ToastType.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.showConnectResult(
    connectSuccess: Boolean
) {
    if (connectSuccess) {
        postSideEffect(
            SettingsContract.SideEffect.ShowToast(
                "打印机连接成功", ToastType.SUCCESS
            )
        )
    } else {
        // Failure carries no exception, so it shows an ERROR toast instead of ShowError.
        postSideEffect(
            SettingsContract.SideEffect.ShowToast(
                "打印机连接失败", ToastType.ERROR
            )
        )
    }
}
