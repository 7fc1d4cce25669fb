/*
 * Reduce step for a failed connection: posts an error toast, then clears isLoading so the
 * detection flow ends.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType

import org.orbitmvi.orbit.syntax.Syntax

/**
 * ### 連接失敗的 Reduce 邏輯
 *
 * 當打印機連接結果為未連接時觸發。顯示錯誤提示，並將 [SettingsContract.State.isLoading] 設為 `false`。
 */
internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.handleConnectionFailedAction() {
    postSideEffect(
        SettingsContract.SideEffect.ShowToast(
            "打印机连接失败，请检查设备状态",
            ToastType.ERROR
        )
    )
    // Only this flag changes; copy keeps every other state field.
    reduce { state.copy(isLoading = false) }
}
