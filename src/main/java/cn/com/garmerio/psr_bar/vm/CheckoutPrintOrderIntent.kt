/*
 * Fetches an order with its bill and details from OrderRepo as a flow, and turns the loaded data
 * into a receipt bitmap that is posted as a PrintBitmap side effect. The state's loading flag is
 * set while the fetch runs. Both thrown errors and failed Results clear that flag and post
 * ShowError. After a successful load, the code returns to the start screen on the main dispatcher.
 * It also clears the checkout order held in DataHolder and, for table orders, queues that table's
 * id for update.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Typeface
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.ReceiptImage80Utils
import cn.com.garmerio.psr_bar.utils.ReceiptImageUtils
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.printOrderIntent(orderId: Int) {
    // Keeps the Syntax receiver so the flow lambdas below can reduce state and post side effects
    // through it.
    val intent = this
    OrderRepo.getOrderWithBillAndDetails(orderId = orderId)
        .onStart {
            // Sets loading before the repo flow emits, so progress shows while the order is
            // fetched.
            intent.reduce {
                state.copy(isLoading = true)
            }
        }
        .catch { e ->
            intent.reduce {
                // Exceptions thrown upstream skip collect entirely, so loading must be reset here
                // too.
                state.copy(isLoading = false)
            }
            intent.postSideEffect(CheckoutContract.SideEffect.ShowError(error = e))
        }
        .collect { result ->
            result
                .onSuccess { orderData ->
                    intent.reduce {
                        state.copy(isLoading = false)
                    }
                    LogUtils.d("订单号: ${orderData.order.order_no}")
                    LogUtils.d("订单详情数量: ${orderData.details.size}")

                    val assetMgr = LocalSettingUtils.assetManager

                    val bold = Typeface.createFromAsset(assetMgr,"fonts/alkatip.ttf")
                    val bodyFont = Typeface.createFromAsset(assetMgr,"fonts/ali_puhui.ttf")
                    val numFont = Typeface.createFromAsset(assetMgr,"fonts/din.otf")
                    val pm58 = "ug_zh"
                    // The printer setting picks the layout: paperWidth 576 uses
                    // ReceiptImage80Utils, and any other width uses ReceiptImageUtils with the
                    // same arguments.
                    val printerSetting = LocalSettingUtils.getLocalPrinterSetting()
                    if(printerSetting.paperWidth == 576){
                        val bitmap = ReceiptImage80Utils.getBimap(orderData, pm58, bodyFont, bold, numFont)
                        // A bitmap with zero width or height counts as a failed render and
                        // produces an error toast instead of a print request.
                        if(bitmap.width > 0 && bitmap.height > 0){
                            intent.postSideEffect(CheckoutContract.SideEffect.PrintBitmap(bitmap))
                        }else{
                            intent.postSideEffect(
                                CheckoutContract.SideEffect.ShowToast(
                                    msg = "收据生成失败",
                                    type = ToastType.ERROR
                                )
                            )
                        }
                    }else{
                        val bitmap = ReceiptImageUtils.getBimap(orderData, pm58, bodyFont, bold, numFont)
                        if(bitmap.width > 0 && bitmap.height > 0){
                            intent.postSideEffect(CheckoutContract.SideEffect.PrintBitmap(bitmap))
                        }else{
                            intent.postSideEffect(
                                CheckoutContract.SideEffect.ShowToast(
                                    msg = "收据生成失败",
                                    type = ToastType.ERROR
                                )
                            )
                        }
                    }
                    // This runs after rendering whether printing was requested or the toast was
                    // shown.
                    withContext(Dispatchers.Main){
                        //切换到列表界面
                        if (!intent.state.isFastFoodOrder) {
                            // For non-fast-food orders, the current table's id is recorded so that
                            // table is updated after navigating back.
                            val tableId = DataHolder.table!!.id!!
                            DataHolder.tableIDsForUpdate = listOf(tableId)
                        }
                        DataHolder.checkoutOrder = null
                        MainNav.backToStart()
                    }
                }
                .onFailure { exception ->
                    intent.reduce {
                        state.copy(isLoading = false)
                    }
                    // A failed Result is reported the same way as a thrown error.
                    intent.postSideEffect(CheckoutContract.SideEffect.ShowError(error = exception))
                }
        }
}
