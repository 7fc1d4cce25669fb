/*
 * Maps each WeChat confirmation result onto checkout state: success clears loading and marks
 * payment done (the success dialog), while failure clears loading and posts the error.
 */
package cn.com.garmerio.psr_bar.vm

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class WechatConfirmCollector(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        value.onSuccess {
            LogUtils.d("微信支付成功... response: $it")
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    isSuccessDialogShown = true
                )
            }
        }
        value.onFailure {
            syntax.reduce {
                state.copy(isLoading = false)
            }
            // Posted after the reduce, so loading is already off when the error is delivered.
            syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(it))
        }
    }
}
