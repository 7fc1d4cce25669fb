/*
 * Start hook for the merchant-setting flow that does nothing and emits no value.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.MerchantSetting
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

suspend fun merchantSettingStart(
    collector: FlowCollector<Result<MerchantSetting>>
) {}
