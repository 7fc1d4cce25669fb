/*
 * Collects the merchant setting flow into the state through MerchantSettingCollector.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadMerchantSetting(
    syntax: Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>,
) {
    SettingRepo.getMerchantSetting()
        .catch {}
        .collect(MerchantSettingCollector(syntax))
}
