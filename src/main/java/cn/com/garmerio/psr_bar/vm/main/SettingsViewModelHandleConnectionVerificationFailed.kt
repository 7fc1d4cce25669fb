/*
 * Reduce step for an unstable connection: posts a warning toast asking to replug the USB cable,
 * then ends detection.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

import org.orbitmvi.orbit.syntax.Syntax

/**
 * ### 處理打印機連接不穩定的 Reduce 邏輯
 *
 * 顯示連接不穩定的警告，並結束檢測狀態。
 */
internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.handleConnectionVerificationFailedAction() {
    postSideEffect(
        SettingsContract.SideEffect.ShowToast(
            "打印机连接不稳定，请重新插拔USB",
            ToastType.WARNING
        )
    )
    // Clears the detecting flag and leaves other fields unchanged.
    reduce { state.copy(isLoading = false) }
}
