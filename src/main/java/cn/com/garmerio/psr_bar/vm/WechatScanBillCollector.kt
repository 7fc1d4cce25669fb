/*
 * Collects WeChat scan-payment checkout results and turns each one into Orbit state changes and
 * side effects. A successful result is handled three ways: done shows the paid screen, failed
 * clears polling and posts an error, and anything else keeps polling with this authCode. A failed
 * Result only ends polling and posts its throwable.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理微信主扫下单结果
 */
class WechatScanBillCollector(val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>, private val authCode: String) :
    FlowCollector<Result<Order.CheckoutData>> {

    override suspend fun emit(it: Result<Order.CheckoutData>) {
        // isDone is tested before failed, so data with both flags set counts as paid.
        it.onSuccess { checkoutData ->
            LogUtils.i("MakeWechatActiveScanBill", "checkoutData: $checkoutData")
            when {
                checkoutData.isDone -> {
                    syntax.reduce {
                        state.copy(
                            isLoading = false,
                            isWechatActivePolling = false,
                            wechatBarCode = "",
                            isSuccessDialogShown = true
                        )
                    }
                }

                checkoutData.failed -> {
                    syntax.reduce { state.copy(isLoading = false, isWechatActivePolling = false, wechatBarCode = "") }
                    //  说明订单明确支付失败，需要进行提示
                    val reason = checkoutData.failureMsg ?: checkoutData.tradeStateDesc ?: "支付失败"
                    LogUtils.d("扫码支付明确失败: $reason")
                    // The reason falls back from failureMsg to tradeStateDesc to a fixed text.
                    syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(Exception(reason)))
                }

                else -> {
                    // 状态还在进行中，更新状态，轮询支付结果
                    syntax.reduce { state.copy(isWechatActivePolling = true, wechatBarCode = authCode) }
                }
            }
        }.onFailure { t ->
            syntax.reduce { state.copy(isLoading = false, isWechatActivePolling = false) }
            // Unlike the failed branch, wechatBarCode keeps its value here.
            syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(t))
        }
    }
}
