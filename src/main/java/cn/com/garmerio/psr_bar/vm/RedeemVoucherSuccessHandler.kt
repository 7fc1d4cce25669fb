/*
 * Collects the result of a voucher redemption and updates the order screen. On success, a combo
 * voucher passes its certificate and code to the view model so the voucher's dishes are ordered
 * automatically; any other voucher reloads the orders, closes the dialog and shows a toast with
 * the deducted amount. On failure it clears the redeeming flag and posts the error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.VoucherCertificate
import cn.com.garmerio.psr_bar.data.VoucherRedeemReply
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class RedeemVoucherSuccessHandler(
    private val isCombo: Boolean,
    private val model: OrderFoodViewModel,
    private val cert: VoucherCertificate,
    private val code: String,
    private val syntax: Syntax<State, SideEffect>
) : FlowCollector<Result<VoucherRedeemReply>> {
    override suspend fun emit(value: Result<VoucherRedeemReply>) {
        if (value.isSuccess) {
            // The reply is non-null here because isSuccess holds and the reply type is
            // non-nullable.
            val reply = value.getOrNull()!!
            if (isCombo) {
                // 套餐券：自动点入券内菜品
                model.autoOrderVoucherFoods(cert, code)
            } else {
                model.loadOrders()
                syntax.reduce {
                    state.copy(
                        isVoucherPanelShown = false,
                        voucherRedeeming = false,
                    )
                }
                // Formats to two decimals, so a deduct_amount of 12.5 shows as 12.50.
                val amountText = "%.2f".format(reply.deduct_amount)
                syntax.postSideEffect(SideEffect.ShowToast("已核销，本单抵扣 ¥$amountText"))
            }
        } else {
            val e = value.exceptionOrNull() ?: return
            syntax.reduce {
                state.copy(
                    voucherRedeeming = false
                )
            }
            syntax.postSideEffect(SideEffect.ShowError(e))
        }
    }
}
