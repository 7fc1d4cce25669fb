/*
 * Handles a failed WeChat active-scan payment. Loading is switched off first, then the throwable
 * is posted as a ShowError side effect so the view can report it, and all other state fields are
 * kept.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 微信收款，处理错误
 */
class WechatActiveScanBillErrorHandler(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {

    suspend operator fun invoke(
        collector: FlowCollector<Result<Order.CheckoutData>>,
        e: Throwable
    ) {
        syntax.reduce {
            state.copy(
                isLoading = false
            )
        }
        syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
    }
}
