/*
 * Handles each per-order result during a batch print. A successful order is appended to the list
 * shared with the caller, which later builds the summary from it. The order is then rendered to a
 * receipt bitmap chosen by paper width and sent for printing as a side effect. A failed result is
 * shown as an error instead.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.graphics.Typeface
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.utils.ReceiptImage80Utils
import cn.com.garmerio.psr_bar.utils.ReceiptImageUtils
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class DineViewModelPrintBatchReceiptsCollector(
    private val orders: MutableList<Order.WithBillAndDetails>,
    private val localPrinterSetting: LocalPrinterSetting,
    private val typefaceZh: Typeface,
    private val typefaceUg: Typeface,
    private val typefaceNum: Typeface,
    private val syntax: Syntax<State, SideEffect>
) : FlowCollector<Result<Order.WithBillAndDetails>> {
    override suspend fun emit(value: Result<Order.WithBillAndDetails>) {
        value.onSuccess { orderWithBillAndDetails ->
            orders += orderWithBillAndDetails

            // 576 dots wide: 80 mm paper
            val bimap = if (localPrinterSetting.paperWidth == 576) {
                // The 80 mm renderer is used only at exactly 576; any other width, such as 384,
                // falls back to ReceiptImageUtils.
                ReceiptImage80Utils.getBimap(
                    orderWithBillAndDetails,
                    "ug_zh",
                    typefaceZh,
                    typefaceUg,
                    typefaceNum
                )
            } else {
                ReceiptImageUtils.getBimap(
                    orderWithBillAndDetails,
                    "ug_zh",
                    typefaceZh,
                    typefaceUg,
                    typefaceNum
                )
            }
            // A zero-width or zero-height bitmap produces no print side effect.
            if (bimap.width > 0 && bimap.height > 0) {
                syntax.postSideEffect(SideEffect.PrintBitmap(bimap))
            }

            // Pauses one second after each successful order before the next id is fetched; failed
            // results skip this pause.
            delay(1000)
        }.onFailure {
            // A failure wrapped in Result adds nothing to the shared list.
            syntax.postSideEffect(SideEffect.ShowError(it))
        }
    }
}
