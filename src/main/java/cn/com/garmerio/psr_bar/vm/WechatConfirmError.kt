/*
 * Handles an error thrown during a WeChat confirmation: it clears the loading flag, then posts the
 * throwable as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class WechatConfirmError(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Int>>, e: Throwable) {
        syntax.reduce {
            state.copy(isLoading = false)
        }
        syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
    }
}
