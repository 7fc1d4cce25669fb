/*
 * Start hook for the receipt-setting flow that does nothing and emits no value.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.ReceiptSetting
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

suspend fun receiptSettingStart(
    collector: FlowCollector<Result<ReceiptSetting>>
) {}
