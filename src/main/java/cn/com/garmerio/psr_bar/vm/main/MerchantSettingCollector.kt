/*
 * Copies a successfully loaded merchant setting into the state.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.MerchantSetting
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class MerchantSettingCollector(
    private val syntax: Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>,
) : FlowCollector<Result<MerchantSetting>> {

    override suspend fun emit(value: Result<MerchantSetting>) {
        // A failed result changes nothing, so the previous setting stays in place and no error is
        // shown.
        if (value.isSuccess) {
            syntax.reduce {
                state.copy(
                    merchantSetting = value.getOrThrow(),
                )
            }
        }
    }
}
