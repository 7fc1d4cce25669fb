/*
 * Turns each emitted return result into state changes through the captured Orbit syntax, and hands
 * the returned order to the view model on the main dispatcher when it succeeds.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order

/**
 * 退单请求结果的收集器。
 * 成功 → 清数量指示、清空当前点菜列表、回主线程处理该订单；
 * 失败 → 结束 loading 并广播错误。
 */
internal class OnReturnOrderCollector(
    private val vm: OrderFoodViewModel,
    private val syntax: org.orbitmvi.orbit.syntax.Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
    private val order: Order.WithDetails,
) : kotlinx.coroutines.flow.FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        value.onSuccess {
            vm.clearQuantityIndicator()
            // One reduce resets loading and both food lists together, so observers never see a
            // partial update.
            syntax.reduce { state.copy(isLoading = false, orderFoods = emptyList(), orderSpecFoods = emptyList()) }
            // 回主线程处理已退订单
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { onReturnOrderNavigate(order) }
        }.onFailure {
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
    }
}
