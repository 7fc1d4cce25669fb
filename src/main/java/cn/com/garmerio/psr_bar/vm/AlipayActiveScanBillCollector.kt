/*
 * Turns each Alipay active-scan payment result into checkout state changes and error side effects.
 * A successful Result branches on response.data.code: 10000 marks the payment done, 10003 keeps
 * loading and hands control to viewModel.queryAlipayTradeQuery to poll, and any other code stops
 * loading and shows an error. A failed Result also stops loading and posts its exception.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.AlipayPayResponse

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 支付宝主动扫码收款，处理最终结果
 * 1. 支付成功
 * 2. 继续轮询
 * 3. 支付失败
 */
class AlipayActiveScanBillCollector(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val viewModel: CheckoutViewModel
) : FlowCollector<Result<AlipayPayResponse>> {
    override suspend fun emit(value: Result<AlipayPayResponse>) {

        if (value.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked first.
            val response = value.getOrThrow()
            when (response.data.code) {
                10000 -> {

                    LogUtils.d("支付宝支付成功... response: $response")

                    // Clearing alipayBarCode and the polling flag with the success flag leaves no
                    // stale scan code or polling flag behind.
                    syntax.reduce {
                        state.copy(
                            isLoading = false,
                            alipayBarCode = "",
                            isSuccessDialogShown = true,
                            isAlipayActivePolling = false
                        )
                    }
                }
                10003 -> {
                    // 用户正在支付中，启动轮询
                    LogUtils.d("用户正在支付中，启动轮询... response: $response")
                    // The state is set before the query call, so isAlipayActivePolling is already
                    // true when polling starts.
                    syntax.reduce {
                        state.copy(
                            isLoading = true,
                            isAlipayActivePolling = true
                        )
                    }
                    viewModel.queryAlipayTradeQuery()
                }
                else -> {
                    LogUtils.d("支付宝支付失败... response: $response")
                    syntax.reduce {
                        state.copy(
                            isLoading = false
                        )
                    }

                    // The cancel code gets a fixed message, and every other failure shows the
                    // server's message unchanged.
                    val message = if (response.data.message == "ACQ_USER_CANCELED") "您已取消支付" else response.data.message

                    syntax.postSideEffect(
                        CheckoutContract.SideEffect.ShowError(
                            Exception(message)
                        )
                    )

                }
            }
        } else {
            val throwable = value.exceptionOrNull()
            // A failed Result always holds an exception, so this block runs for every failure.
            throwable?.let {
                syntax.reduce {
                    state.copy(
                        isLoading = false
                    )
                }
                syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(it))
            }
        }
    }

}
