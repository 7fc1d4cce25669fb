/*
 * Maps each Alipay confirmation result onto checkout state: success clears loading and marks
 * payment done (the success dialog), while failure clears loading and posts the error as a side
 * effect.
 */
package cn.com.garmerio.psr_bar.vm

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

class AlipayConfirmCollector(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) : FlowCollector<Result<String>> {
    override suspend fun emit(value: Result<String>) {
        value.onSuccess {
            LogUtils.d("支付宝支付成功... response: $it")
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
            // Posted after the reduce, so loading is already off when the error arrives.
            syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(it))
        }
    }
}
