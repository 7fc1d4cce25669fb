/*
 * Turns each loaded order list into Orbit state. A success clears loading, stores the orders and
 * flags whether any unpaid batch order exists, then loads voucher redemptions for the active order
 * through VoucherRedemptionCollector. A failure clears loading and posts ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.OrderStatus
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.network.repo.VoucherRepo

import com.blankj.utilcode.util.LogUtils

import kotlin.Result

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

import org.orbitmvi.orbit.syntax.Syntax

internal class OrderFoodLoadOrdersCollector(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>
) : FlowCollector<Result<List<Order.WithDetails>>> {
    override suspend fun emit(value: Result<List<Order.WithDetails>>) {
        if (value.isSuccess) {
            val orders = value.getOrThrow()
            val hasUnpaidBatch = orders.any { it.order.is_batch && it.order.status == OrderStatus.UNPAID.value }

            syntax.reduce {
                state.copy(
                    isLoading = false,
                    orders = orders,
                    isBatchLocked = hasUnpaidBatch
                )
            }

            LogUtils.d("orders", orders.size)

            // State is read after the reduce above, so an activeOrderIndex of -1, or one past the
            // list end, gives 0 and skips the redemption fetch.
            val orderId = orders.getOrNull(syntax.state.activeOrderIndex)?.order?.id ?: 0
            if (orderId > 0) {
                VoucherRepo.listRedemptions(orderId).catch {
                    ignoreVoucherRedemptionError(it)
                }.collect(VoucherRedemptionCollector(syntax))
            }
        } else {
            // A failed Result always holds an exception, so this return is only a guard.
            val e = value.exceptionOrNull() ?: return
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
        }
    }
}
