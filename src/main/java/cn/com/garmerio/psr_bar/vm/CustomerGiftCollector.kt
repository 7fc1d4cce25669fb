/*
 * Turns the result of a gift-account lookup into checkout state and a toast. Each emitted value is
 * read as Result<CustomerGift?>. A failure, a missing account, status 0 or no remaining balance
 * clears isCustomerGiftSearchLoading and posts an error. Otherwise viewModel.calcGiftDeduction sets the
 * deduction and the payable amount.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.utils.removeTail
import cn.com.garmerio.psr_bar.utils.to2Decimal
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 查询赠送金账户
 */
internal class CustomerGiftCollector<T> constructor(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
    private val viewModel: CheckoutViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is erased at runtime, so emitted values are assumed to be Result<CustomerGift?>.
        val res = value as Result<CustomerGift?>
        if (res.isSuccess) {
            val gift = res.getOrNull()
            // Each rejection branch clears isCustomerGiftSearchLoading before returning, so the query never
            // stays pending.
            if (gift == null) {
                syntax.reduce { state.copy(isCustomerGiftSearchLoading = false) }
                syntax.postSideEffect(CheckoutContract.SideEffect.ShowToast("该手机号没有赠送金账户", ToastType.ERROR))
                return
            }
            if (gift.status == 0) {
                syntax.reduce { state.copy(isCustomerGiftSearchLoading = false) }
                syntax.postSideEffect(CheckoutContract.SideEffect.ShowToast("赠送金账户已用完或冻结", ToastType.ERROR))
                return
            }
            if (gift.remaining_amount <= 0) {
                syntax.reduce { state.copy(isCustomerGiftSearchLoading = false) }
                syntax.postSideEffect(CheckoutContract.SideEffect.ShowToast("赠送金余额不足", ToastType.ERROR))
                return
            }
            // An order price that does not parse counts as 0.00.
            val orderPrice = syntax.state.orderPrice.toDoubleOrNull() ?: 0.00
            val deductPrice = viewModel.calcGiftDeduction(gift, orderPrice)
            // The difference is floored at zero, e.g. a price of 30 with a deduction of 50 gives
            // 0.00 before formatting.
            val payAmount = (orderPrice - deductPrice).coerceAtLeast(0.00).to2Decimal().removeTail()
            // Any coupon deduction is replaced: douyinCouponDeduct becomes 0.
            syntax.reduce {
                state.copy(
                    payablePrice = payAmount,
                    incomingMoney = payAmount,
                    douyinCouponDeduct = 0f,
                    isCustomerGiftSearchLoading = false,
                    customerGiftQueryResult = gift,
                    customerGiftDeductionAmount = deductPrice,
                    remainingAmountAfterGift = payAmount
                )
            }
            syntax.postSideEffect(
                CheckoutContract.SideEffect.ShowToast(
                    "已抵扣代金券 ¥${
                        deductPrice.to2Decimal().removeTail()
                    }", ToastType.SUCCESS
                )
            )
        } else {
            // A failed Result always carries its exception, so this branch clears the flag and
            // shows the error.
            res.exceptionOrNull()?.let { e ->
                syntax.reduce { state.copy(isCustomerGiftSearchLoading = false) }
                syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
            }
        }
    }
}
