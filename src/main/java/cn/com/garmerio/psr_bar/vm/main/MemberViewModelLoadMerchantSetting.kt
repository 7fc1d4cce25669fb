/*
 * Fetches the merchant setting and stores it in state on success; a thrown error or a failed
 * result leaves the current setting unchanged and posts no side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

suspend fun loadMerchantSetting(syntax: Syntax<MemberContract.State, MemberContract.SideEffect>) {
    SettingRepo.getMerchantSetting()
        .catch { /* ignore, keep defaults */ }
        .collect { result ->
            result.onSuccess { setting ->
                syntax.reduce { state.copy(merchantSetting = setting) }
            }
        }
}
