/*
 * Settles the settings state once a cut-hour update finishes: on success it clears the updating
 * flag and posts a success toast; otherwise it also restores the pre-update merchant setting and
 * posts an error toast.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.MerchantSetting

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class UpdateBusinessDayCutHourCollector(
    syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>,
    current: MerchantSetting,
) : FlowCollector<Result<Boolean>> {

    private val syntax = syntax
    /**
     * Merchant setting as it was before the optimistic edit, used only for rollback.
     */
    private val current = current

    override suspend fun emit(value: Result<Boolean>) {
        // Only the Result status picks the branch; the Boolean it carries is never read.
        if (value.isSuccess) {
            syntax.reduce {
                state.copy(isUpdatingCutHour = false)
            }

            syntax.postSideEffect(
                SettingsContract.SideEffect.ShowToast(
                    "营业日开始已更新",
                    ToastType.SUCCESS,
                )
            )
            return
        }

        // Roll back to the setting shown before the update
        syntax.reduce {
            state.copy(isUpdatingCutHour = false, merchantSetting = current)
        }

        syntax.postSideEffect(
            SettingsContract.SideEffect.ShowToast(
                "保存失败，请重试",
                ToastType.ERROR,
            )
        )
    }

}
