/*
 * Receives each trade query result as a Result wrapping the Alipay response, and updates checkout
 * state from the inner data code. Code 0 marks the order paid. Code 1 asks the view model to poll
 * again. Code -1, any other code, or a failed Result stops polling, hides the QR code and posts a
 * ShowError effect. The querying flag is cleared on every path.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.AlipayQueryResponse
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 数据流收集器
 */
class AlipayTradeQueryCollector(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val model: CheckoutViewModel
) : FlowCollector<Result<AlipayQueryResponse>> {
    override suspend fun emit(value: Result<AlipayQueryResponse>) {
        value
            .onSuccess { response ->
                syntax.reduce { state.copy(isLoading = false) }

                // 打印响应关键字段
                LogUtils.d(
                    "查询结果: 顶层code=${response.code}, msg=${response.msg}, " +
                            "data.code=${response.data.code}, data.message=${response.data.message}"
                )

                // Branches on data.code only; the top-level code and msg are logged but never
                // decide the outcome.
                when (response.data.code) {
                    0 -> {
                        // 支付成功
                        syntax.reduce {
                            state.copy(
                                isSuccessDialogShown = true,
                                isAlipayActivePolling = false,
                                isAlipayPassivePolling = false,
                                isQRCodeLoaded = false
                            )
                        }
                    }

                    // Leaves the polling flags and the QR code unchanged, so the customer can still scan
                    // while polling repeats.
                    1 -> {
                        // 待支付
                        model.retryPolling()
                    }

                    -1 -> {
                        // 支付错误，明细在 data.message
                        syntax.reduce {
                            // The error text travels in the ShowError effect.
                            state.copy(
                                isAlipayActivePolling = false,
                                isAlipayPassivePolling = false,
                                isQRCodeLoaded = false
                            )
                        }
                        syntax.postSideEffect(
                            CheckoutContract.SideEffect.ShowError(
                                Exception(response.data.message)
                            )
                        )
                    }

                    else -> {
                        // 未知支付状态
                        syntax.reduce {
                            state.copy(
                                isAlipayActivePolling = false,
                                isAlipayPassivePolling = false,
                                isQRCodeLoaded = false
                            )
                        }
                        // Puts the unexpected code in the message, so code 2 yields a message
                        // ending in 2.
                        syntax.postSideEffect(
                            CheckoutContract.SideEffect.ShowError(
                                Exception("支付状态未知: ${response.data.code}")
                            )
                        )
                    }
                }
            }
            .onFailure { e ->
                syntax.reduce {
                    // A failed Result does not retry, unlike the catch handler; all flags are
                    // reset in a single reduce.
                    state.copy(
                        isLoading = false,
                        isAlipayActivePolling = false,
                        isAlipayPassivePolling = false,
                        isQRCodeLoaded = false
                    )
                }
                LogUtils.d("查询失败: ${e.message}")
                // The original throwable is forwarded unchanged inside ShowError.
                syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
            }
    }
}
