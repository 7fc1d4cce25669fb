/*
 * Reduce step for a detection exception: posts the exception as ShowError, then an error toast
 * with its message, then ends detection.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

import org.orbitmvi.orbit.syntax.Syntax

/**
 * ### 處理打印機檢測異常的 Reduce 邏輯
 *
 * 發送錯誤與提示訊息，並結束檢測狀態。
 */
internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.handleDetectionErrorAction(e: Exception) {
    postSideEffect(SettingsContract.SideEffect.ShowError(e))
    // A null exception message appears as the text null in the toast.
    postSideEffect(
        SettingsContract.SideEffect.ShowToast(
            "检测异常: ${e.message}",
            ToastType.ERROR
        )
    )
    reduce { state.copy(isLoading = false) }
}
