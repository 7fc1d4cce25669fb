/*
 * Turns each result of saving the return-order kitchen-print flag into state and a toast. Success
 * only clears the busy flag and shows a message chosen by the requested value. Failure puts back
 * the setting captured before the optimistic update.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.MerchantSetting

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Holds the requested value and the setting from before the toggle, so emit can confirm or undo
 * one save.
 */
internal class ToggleReturnOrderKitchenPrintCollector(
    private val intent: Syntax< SettingsContract.State, SettingsContract.SideEffect>,
    private val enabled: Boolean,
    private val current: MerchantSetting,
)  : FlowCollector<Result<Boolean>> {
    override suspend fun emit(value: Result<Boolean>) {
        value.onSuccess {
            intent.reduce { state.copy(isUpdatingKitchenPrint = false) }
            intent.postSideEffect(
                 SettingsContract.SideEffect.ShowToast(
                    if (enabled) "整单退将通知后厨打印" else "整单退不再通知后厨",
                    ToastType.SUCCESS
                )
            )
        }.onFailure {
            // Roll back the optimistic change
            intent.reduce {
                // Restoring current undoes the early write; for example, a switch flipped to true
                // returns to false.
                state.copy(
                    merchantSetting = current,
                    isUpdatingKitchenPrint = false
                )
            }
            intent.postSideEffect( SettingsContract.SideEffect.ShowToast(
                "保存失败，请重试", ToastType.ERROR))
        }
    }
}
