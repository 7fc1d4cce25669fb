/*
 * Sends an urge request for one detail line of the active order: the order id and that detail's id
 * go to OrderRepo.urgeFoods, whose flow runs through shared start, error and collect handlers.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.UrgeOrderRequest
import cn.com.garmerio.psr_bar.network.repo.OrderRepo

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.onUrgeOrderFood(position: Int) {
    val activeOrder = this.state.orders[this.state.activeOrderIndex]
    LogUtils.d("onUrgeOrderFood", activeOrder)
    val orderDetail = activeOrder.details[position]
    // The order id must be non-null here, or the double-bang throws before any request starts.
    OrderRepo
        .urgeFoods(activeOrder.order.id!!, UrgeOrderRequest(orderDetail.id))
        .onStart(UrgeOrderFoodStart(this)::invoke)
        .catch(UrgeOrderFoodCatch(this)::invoke)
        .collect(UrgeOrderFoodCollector(this))
}
