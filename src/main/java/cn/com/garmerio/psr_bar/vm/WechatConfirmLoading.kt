/*
 * Marks checkout state as loading when a WeChat confirmation starts, leaving every other state
 * field as it was.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class WechatConfirmLoading(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>) {
        syntax.reduce {
            state.copy(isLoading = true)
        }
    }
}
