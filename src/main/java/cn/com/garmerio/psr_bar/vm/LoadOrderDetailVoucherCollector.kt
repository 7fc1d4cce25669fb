/*
 * Stores the voucher redemptions from a successful lookup in orderRedemptions. A failed Result makes
 * no state change and posts nothing, which matches the silent voucher error handler.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax
import cn.com.garmerio.psr_bar.data.VoucherRedemptionList

class LoadOrderDetailVoucherCollector(
    private val syntax: Syntax<OrderContract.State, OrderContract.SideEffect>
) : FlowCollector<Result<VoucherRedemptionList>> {

    override suspend fun emit(value: Result<VoucherRedemptionList>) {
        when {
            value.isSuccess -> {
                // getOrThrow cannot throw here, since this branch runs only when the Result is a
                // success.
                val vouchers = value.getOrThrow()
                syntax.reduce {
                    state.copy(
                        orderRedemptions = vouchers.list,
                    )
                }
            }
        }
    }
}
