/*
 * Handles a failed save of the business-day cut hour. It restores the given earlier merchant
 * setting, clears the busy flag and shows an error toast.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.MerchantSetting

import org.orbitmvi.orbit.syntax.Syntax

    suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.updateBusinessDayCutHourFailure(
        current: MerchantSetting
    ) {
        reduce { state.copy(merchantSetting = current, isUpdatingCutHour = false) }
        postSideEffect( SettingsContract.SideEffect.ShowToast("保存失败，请重试", ToastType.ERROR))
    }
