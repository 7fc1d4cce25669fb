/*
 * Turns each gift-checkout result from a flow into checkout state changes. On success it builds a
 * receipt summary, shows the alert and resets the gift phone. It then queues the
 * current table for update, drops the held checkout order and asks the view model to print. On
 * failure it clears loading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.CustomerGiftCheckoutReply
import cn.com.garmerio.psr_bar.utils.DataHolder

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class CustomerGiftCheckoutCollector(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val model: CheckoutViewModel
) : FlowCollector<Result<CustomerGiftCheckoutReply>> {
    /**
     * The Result is handled once per emission, so each reply from the flow shows its own alert and
     * prints its own receipt.
     */
    override suspend fun emit(value: Result<CustomerGiftCheckoutReply>) {
        value.onSuccess { reply ->
            val msg = buildString {
                append("客户: ${reply.customer_name} (${reply.customer_phone})\n")
                append("订单总额: ¥${reply.total_amount}\n")
                append("赠送金抵扣: ¥${reply.gift_used}\n")
                // A payment line appears only for a method with a positive amount, so cash_paid 0
                // and wechat_paid 30 yields only the WeChat line.
                if (reply.cash_paid > 0) append("现金支付: ¥${reply.cash_paid}\n")
                if (reply.wechat_paid > 0) append("微信支付: ¥${reply.wechat_paid}\n")
                if (reply.alipay_paid > 0) append("支付宝支付: ¥${reply.alipay_paid}\n")
                if (reply.member_paid > 0) append("会员支付: ¥${reply.member_paid}\n")
                append("剩余赠送金: ¥${reply.gift_remaining}\n")
                append("单次限额: ¥${reply.per_use_limit}")
            }
            // This reduce leaves orderId untouched, so the printOrder call below still reads the
            // id of the order that was just checked out.
            syntax.reduce {
                state.copy(
                    isCustomerGiftSearchLoading = false,
                    isSuccessDialogShown = true,
                    customerGiftPhone = "",
                    customerGiftCheckoutMessage = msg
                )
            }
            // Queue the checked-out table for update
            DataHolder.table?.id?.let { DataHolder.tableIDsForUpdate = listOf(it) }
            // With a null table or a null table id, tableIDsForUpdate keeps its previous value,
            // but the held checkout order is still cleared.
            DataHolder.checkoutOrder = null
            // Print receipt
            model.printOrder(syntax.state.orderId)
        }.onFailure { e ->
            syntax.reduce { state.copy(isCustomerGiftSearchLoading = false) }
            syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
        }
    }
}
