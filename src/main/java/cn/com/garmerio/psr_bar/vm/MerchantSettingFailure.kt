/*
 * Failure handler for the merchant-setting flow. It shows the error through a side effect and
 * emits nothing to the collector.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.MerchantSetting
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 出错
 */
suspend fun merchantSettingFailure(
    syntax: Syntax<MainContract.State, MainContract.SideEffect>,
    collector: FlowCollector<Result<MerchantSetting>>,
    e: Throwable
) {
    syntax.postSideEffect(MainContract.SideEffect.ShowError(e))
}
