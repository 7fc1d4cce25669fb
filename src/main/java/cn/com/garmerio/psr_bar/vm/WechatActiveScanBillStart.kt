/*
 * Marks the checkout as loading when a WeChat active-scan payment begins, changing only isLoading
 * and copying the rest of the state unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 微信收款，启动主动扫码收款，准备拉起微信扫码
 */
class WechatActiveScanBillStart(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {

    suspend operator fun invoke(collector: FlowCollector<Result<Order.CheckoutData>>) {
        syntax.reduce {
            state.copy(
                isLoading = true
            )
        }
    }

}
