/*
 * Starts a table change by recording the active order and its index in DataHolder and setting
 * isChangingTablesPanelShown in state. If the active order index is outside the order list, it logs a
 * warning and leaves state unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.utils.DataHolder
import com.blankj.utilcode.util.LogUtils
import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.OrderFoodViewModelOnChangingTablesPanelConfirm() {
    if (state.activeOrderIndex < 0 || state.activeOrderIndex >= state.orders.size) {
        LogUtils.w("换台失败：未选择有效原订单")
        return
    }

    DataHolder.originalSelectedOrder = (state.orders[state.activeOrderIndex] as Order.WithDetails)
    DataHolder.originalSelectedOrderIndex = state.activeOrderIndex

    reduce {
        state.copy(
            isChangingTablesPanelShown = true
        )
    }
}
