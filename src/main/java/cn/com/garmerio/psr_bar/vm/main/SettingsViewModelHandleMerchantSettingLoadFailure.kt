/*
 * Forwards a merchant settings load failure to the UI as a ShowError side effect and leaves state
 * unchanged.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * ### 處理 loadMerchantSetting 失敗的邏輯
 * - 發送 [SettingsContract.SideEffect.ShowError] 副作用。
 */
internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.handleMerchantSettingLoadFailure(
    e: Throwable
) {
    postSideEffect(SettingsContract.SideEffect.ShowError(e))
}
