/*
 * Queries the order's WeChat trade state by orderId while passive polling is on, and mirrors the
 * query's progress into checkout state. isLoading is set when the flow starts and cleared on
 * every outcome; errors from the flow or a failed result are posted as ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.queryOrderByOutTradeNo() {
    // Nothing runs unless passive polling is on, so no state changes or side effects happen
    // otherwise.
    if (state.isWechatPassivePolling) {
        OrderRepo.getWechatQueryOrderByOutTradeNo(state.orderId).onStart {
            LogUtils.d("QueryOrderByOutTradeNo", "onStart", "wechat query order by out trade no", state)
            reduce {
                state.copy(
                    isLoading = true,
                )
            }
        }.catch {
            // An exception from the flow ends it here; the flag is reset so isLoading never stays
            // true.
            reduce {
                state.copy(
                    isLoading = false,
                )
            }
            postSideEffect(CheckoutContract.SideEffect.ShowError(it))
        }.collect {
            it.onSuccess { tradeState ->
                val isSuccess = tradeState == "SUCCESS"
                LogUtils.i("QueryOrderByOutTradeNo", "tradeState: $tradeState")
                reduce {
                    state.copy(isLoading = false)
                }
                // Only the exact string "SUCCESS" ends the polling in the success dialog; any other
                // trade state only clears isLoading.
                if (isSuccess) {
                    reduce {
                        state.copy(
                            isWechatPassivePolling = false,
                            isSuccessDialogShown = true,
                        )
                    }
                }
            }.onFailure { throwable ->
                reduce {
                    // A failed result is handled like a thrown exception, with the same flag reset
                    // and ShowError.
                    state.copy(
                        isLoading = false,
                    )
                }
                postSideEffect(CheckoutContract.SideEffect.ShowError(throwable))
            }
        }
    }
}
