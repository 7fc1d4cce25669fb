/*
 * Streams merchant settings from the repository into state; exceptions thrown by the flow become
 * ShowError, and emitted results go to SettingsMerchantSettingCollector.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.loadMerchantSettingAction() {
    // Kept because inside catch `this` is the FlowCollector, not the Syntax.
    val syntax = this
    SettingRepo.getMerchantSetting()
        .catch { e ->
            syntax.postSideEffect(SettingsContract.SideEffect.ShowError(e))
        }
        .collect(SettingsMerchantSettingCollector(this))
}
