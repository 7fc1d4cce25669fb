/*
 * Failure handler for the receipt-setting flow. It posts the error as a side effect and emits
 * nothing to the collector.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.ReceiptSetting
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 出错
 */
suspend fun receiptSettingFailure(
    syntax: Syntax<MainContract.State, MainContract.SideEffect>,
    collector: FlowCollector<Result<ReceiptSetting>>,
    e: Throwable
) {
    syntax.postSideEffect(MainContract.SideEffect.ShowError(e))
}
