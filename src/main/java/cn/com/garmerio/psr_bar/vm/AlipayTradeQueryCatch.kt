/*
 * Turns a thrown trade query error into a retry: it clears the querying flag, logs the message,
 * then polls again.
 */
package cn.com.garmerio.psr_bar.vm

import com.blankj.utilcode.util.LogUtils
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 数据流异常处理
 */
class AlipayTradeQueryCatch(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val model: CheckoutViewModel
) {
    suspend operator fun invoke(e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        LogUtils.d("查询网络异常，准备重试: ${e.message}")
        // Unlike the collector's failure branch, this posts no error effect.
        model.retryPolling()
    }
}
