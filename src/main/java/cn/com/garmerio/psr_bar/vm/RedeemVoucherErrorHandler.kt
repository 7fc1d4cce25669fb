/*
 * Handles a failed voucher redemption: it clears the redeeming flag in state, then posts the
 * throwable as an error side effect for the screen to show.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.VoucherRedeemReply
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class RedeemVoucherErrorHandler(
    private val syntax: Syntax<State, SideEffect>
) {
    suspend operator fun invoke(
        collector: FlowCollector<Result<VoucherRedeemReply>>,
        e: Throwable
    ) {
        syntax.reduce { state.copy(voucherRedeeming = false) }
        syntax.postSideEffect(SideEffect.ShowError(e))
    }
}
