/*
 * Prints a receipt for each order id in turn, then one summary receipt covering every order that
 * loaded. Fonts and the printer setting are read once and passed to a fresh collector for each id.
 * Every collector appends to the same orders list. Thrown errors go to the catch handler and
 * Result values go to the collector. The summary is built only after all ids are processed.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.graphics.Typeface
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.ReceiptImage80Utils
import cn.com.garmerio.psr_bar.utils.ReceiptImageUtils
import cn.com.garmerio.psr_bar.vm.main.DineContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.DineContract.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

internal class DineViewModelPrintBatchReceipts(private val orderIds: List<Int>) {
    suspend operator fun invoke(syntax: Syntax<State, SideEffect>) {
        // Shared by all collectors, it ends up holding only successfully loaded orders, in the
        // order of orderIds.
        val orders = mutableListOf<Order.WithBillAndDetails>()

        val assetManager = LocalSettingUtils.assetManager
        val typefaceZh = Typeface.createFromAsset(assetManager, "fonts/ali_puhui.ttf")
        val typefaceUg = Typeface.createFromAsset(assetManager, "fonts/alkatip.ttf")
        val typefaceNum = Typeface.createFromAsset(assetManager, "fonts/din.otf")
        val localPrinterSetting = LocalSettingUtils.getLocalPrinterSetting()

        // collect suspends until each flow finishes, so ids are fetched and printed strictly one
        // after another.
        orderIds.forEach { orderId ->
            OrderRepo.getOrderWithBillAndDetails(orderId)
                .catch {
                    // Handling the exception here ends that flow normally, so one failing id does
                    // not stop the remaining ids.
                    DineViewModelPrintBatchReceiptsCatch(syntax).invoke(this, it)
                }
                .collect(
                    collector = DineViewModelPrintBatchReceiptsCollector(
                        orders = orders,
                        localPrinterSetting = localPrinterSetting,
                        typefaceZh = typefaceZh,
                        typefaceUg = typefaceUg,
                        typefaceNum = typefaceNum,
                        syntax = syntax
                    )
                )
        }

        // If no order loaded, for example with an empty id list or when every id failed, no
        // summary is printed.
        if (orders.isEmpty()) {
            return
        }

        // Adds a further one-second pause after the last order's pause before the summary is
        // printed.
        delay(1000)

        // Summary receipt over all collected orders
        val bimap = if (localPrinterSetting.paperWidth == 576) {
            ReceiptImage80Utils.getBatchSummaryBimap(
                orders,
                typefaceZh,
                typefaceUg,
                typefaceNum
            )
        } else {
            ReceiptImageUtils.getBatchSummaryBimap(
                orders,
                typefaceZh,
                typefaceUg,
                typefaceNum
            )
        }

        // As with single receipts, an empty summary bitmap is not sent to the printer.
        if (bimap.width > 0 && bimap.height > 0) {
            syntax.postSideEffect(SideEffect.PrintBitmap(bimap))
        }
    }
}
