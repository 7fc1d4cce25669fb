/*
 * Writes the chosen order index to state first, then mirrors it into DataHolder; -1 clears the
 * selection.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.utils.DataHolder
import com.blankj.utilcode.util.LogUtils
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 切换个订单
 */
internal suspend fun Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>.toggleOrder(
    index: Int
) {
    // 先更新状态
    reduce {
        state.copy(
            activeOrderIndex = index,
        )
    }

    // 再更新数据
    if (index == -1) {
        // 取消选择
        DataHolder.targetSelectedOrder = null
        DataHolder.targetSelectedOrderIndex = -1
    } else {
        // 确保索引有效
        if (index >= state.orders.size) {
            LogUtils.w("无效的订单索引: $index")
            return
        }

        // Each order here must be Order.WithDetails, or the cast throws ClassCastException.
        DataHolder.targetSelectedOrder = state.orders[index] as Order.WithDetails
        DataHolder.targetSelectedOrderIndex = index
    }
    LogUtils.d("切换订单到: $index")
}
