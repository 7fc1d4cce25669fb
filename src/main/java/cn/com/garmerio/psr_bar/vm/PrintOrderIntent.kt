/*
 * Fetches one order with its bill and details, renders it into a receipt bitmap and asks the view
 * to print it. invoke collects the repository flow inside an Orbit syntax. onStart raises
 * isLoading, and the catch, success and failure paths each clear it before posting a side effect.
 * Success then navigates back to the start screen.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Typeface

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.ReceiptImage80Utils
import cn.com.garmerio.psr_bar.utils.ReceiptImageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 意图：打印订单详情
 */
internal class PrintOrderIntent(private val orderId: Int) {
    suspend operator fun invoke(syntax: Syntax<OrderContract.State, OrderContract.SideEffect>) {
        OrderRepo.getOrderWithBillAndDetails(orderId)
            .onStart {
                syntax.reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                syntax.reduce { state.copy(isLoading = false) }
                // Only exceptions thrown upstream of collect reach this block; the error goes to
                // the view as a side effect instead of being rethrown.
                syntax.postSideEffect(OrderContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess {
                    syntax.reduce { state.copy(isLoading = false) }
                    val ctx= LocalSettingUtils.assetManager
                    // Three typefaces are loaded from app assets on every print and passed to the
                    // renderer positionally as ft, ftBold and fontNumber.
                    val ft = Typeface.createFromAsset(
                        ctx,
                        "fonts/ali_puhui.ttf"
                    )
                    val ftBold = Typeface.createFromAsset(
                        ctx,
                        "fonts/alkatip.ttf"
                    )
                    val fontNumber = Typeface.createFromAsset(
                        ctx,
                        "fonts/din.otf"
                    )
                    val printerSetting = LocalSettingUtils.getLocalPrinterSetting()
                    // A paperWidth of exactly 576 selects ReceiptImage80Utils; any other width
                    // falls back to ReceiptImageUtils.
                    val bmp=
                        if(printerSetting.paperWidth==576) ReceiptImage80Utils.getBimap(it,"ug_zh",ft, ftBold, fontNumber)
                        else ReceiptImageUtils.getBimap(it,"ug_zh",ft, ftBold, fontNumber)
                    // A bitmap with zero width or height is treated as a render failure, so the
                    // view gets an error toast instead of a print request.
                    if (bmp.width > 0 && bmp.height > 0)
                        syntax.postSideEffect(
                            OrderContract.SideEffect.PrintBitmap(bmp)
                        )
                    else {
                        syntax.postSideEffect(
                            OrderContract.SideEffect.ShowToast(
                                "收据生成失败",ToastType.ERROR
                            )
                        )
                    }
                    // Runs after either branch, so the app returns to the start screen even when
                    // no receipt was produced.
                    withContext(Dispatchers.Main) { MainNav.backToStart() }

                }
                // A failed Result is reported the same way as a thrown exception.
                result.onFailure { ex ->
                    syntax.reduce { state.copy(isLoading = false) }
                    syntax.postSideEffect(OrderContract.SideEffect.ShowError(ex))
                }
            }
    }
}
