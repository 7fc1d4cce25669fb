/*
 * Copies voucher redemption results into state as a map from voucher code to face value. A failed
 * result changes nothing.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.VoucherRedemptionList
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.SideEffect
import cn.com.garmerio.psr_bar.vm.OrderFoodContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class VoucherRedemptionCollector(
    private val syntax: Syntax<State, SideEffect>
) : FlowCollector<Result<VoucherRedemptionList>> {
    override suspend fun emit(value: Result<VoucherRedemptionList>) {
        value.onSuccess {
            syntax.reduce {
                // associate keeps the last item for a repeated voucher code, so a later face value
                // overwrites an earlier one.
                state.copy(voucherFaceValues = it.list.associate { item ->
                    item.voucher_code to item.face_value
                })
            }
        }
    }

}
