/*
 * Collects the voucher redemption result for the order and, on success, writes the total deduction
 * of type-1 vouchers and a voucher-code-to-paid-amount map into checkout state; a failed result
 * leaves state unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.VoucherRedemptionList

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class CheckoutViewModel_loadCheckoutOrder_1_5(
  private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>
) : FlowCollector<Result<VoucherRedemptionList>> {
  override suspend fun emit(value: Result<VoucherRedemptionList>) {
    if(value.isSuccess) {
      // getOrThrow cannot throw here because isSuccess was checked just above.
      val list = value.getOrThrow()
      // Sum of deductions from vouchers of type 1
      val voucherLog =
          list.list.filter { it.voucher_type == 1 }.fold(0f) { acc, item -> acc + item.deduct_amount }
      // associate keeps the last pay_amount when a voucher_code repeats; for example, type-1
      // deductions of 5 and 3.5 give a voucherLog of 8.5.
      syntax.reduce { state.copy(douyinCouponDeduct = voucherLog, voucherFaceValues = list.list.associate { it.voucher_code to it.pay_amount }) }
    }
  }
}
