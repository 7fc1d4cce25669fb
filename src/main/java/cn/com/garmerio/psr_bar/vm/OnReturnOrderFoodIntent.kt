/*
 * Decides how returning one line of the active order begins: it is rejected, sent at once, or held
 * in state for a quantity dialog.
 */
package cn.com.garmerio.psr_bar.vm

/**
 * 退菜 intent。
 * `invoke` 取当前订单的 `details[index]`：来源 2（团购）→ 广播错误直接返回；
 * 数量 0/1 → 直接 `sendReturnFoodRequest(...)`；否则记下待退明细并弹数量输入 dialog。
 */
internal class OnReturnOrderFoodIntent(
    private val index: Int,
    private val vm: OrderFoodViewModel,
) {
    suspend fun invoke(syntax: org.orbitmvi.orbit.syntax.Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        // There are no bounds checks here, so activeOrderIndex and index must both be valid or
        // this throws.
        val currentOrder = syntax.state.orders[syntax.state.activeOrderIndex]
        val detail = currentOrder.details[index]
        if (detail.source_type == 2) {
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("团购已付菜不可退菜，如需退款请在抖音平台处理")))
            return
        }
        // A quantity of 0 or 1 leaves nothing to choose, so the full quantity and weight go
        // straight into the request; a quantity of 3, for example, opens the dialog instead.
        if (detail.food_quantity == 0 || detail.food_quantity == 1) {
            vm.sendReturnFoodRequest(detail.id!!, currentOrder.order.table_id!!, currentOrder.order.id!!, detail.food_id, detail.food_quantity, detail.food_weight)
        } else {
            syntax.reduce {
                state.copy(returnFoodForQuantityPanelByOrderDetail = detail, isReturnFoodQuantityPanelShown = true)
            }
        }
    }
}
