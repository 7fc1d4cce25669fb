/*
 * Turns each Result from the merchant-setting flow into an update. Successes replace
 * merchantSetting in state, and failures post ShowError. A failed Result is not thrown, so
 * collection keeps going.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.MerchantSetting
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class SettingsMerchantSettingCollector(private val syntax: Syntax<SettingsContract.State, SettingsContract.SideEffect>)
    : FlowCollector<Result<MerchantSetting>> {

    override suspend fun emit(value: Result<MerchantSetting>) {
        value.onSuccess {
            // Only merchantSetting changes, and every other state field keeps its value.
            syntax.reduce {
                state.copy(merchantSetting = it)
            }
        }
        value.onFailure {
            syntax.postSideEffect(SettingsContract.SideEffect.ShowError(it))
        }
    }
}
