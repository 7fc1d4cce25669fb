/*
 * Checks the cash taken against the amount due, then either warns or opens the cash-receive
 * confirmation dialog.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.ToastType
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.showCashReceiveConfirmDialog() {
    // Falls back to the order price when payablePrice doesn't parse, for example when it is empty.
    val payablePrice = state.payablePrice.toFloatOrNull() ?: state.orderPrice.toFloat()

    // On a shortfall, posts an error toast and leaves state unchanged.
    if (state.incomingMoney.toFloat() < payablePrice) {
        postSideEffect(CheckoutContract.SideEffect.ShowToast("请输入足够的金额", ToastType.ERROR))
    } else {
        reduce {
            state.copy(isCashReceiveConfirmDialogShown = true)
        }
    }
}
