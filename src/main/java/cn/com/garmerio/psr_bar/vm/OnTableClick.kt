/*
 * Selects a table by index and clears any chosen order in both DataHolder and state. It then makes
 * that table the DataHolder table and reloads its orders.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.DataHolder
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 点击桌台
 */
internal suspend fun Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>.onTableClick(
    tableIndex: Int,
    model: ChangingTableViewModel
) {
    // An out-of-range index returns before anything changes.
    val selectedTable = state.tables.getOrNull(tableIndex) ?: return

    // 清空已选订单
    DataHolder.targetSelectedOrder = null
    DataHolder.targetSelectedOrderIndex = -1

    // 更新状态
    reduce {
        state.copy(
            activeTableIndex = tableIndex,
            table = selectedTable,
            activeOrderIndex = -1,
            orders = emptyList()
        )
    }
    DataHolder.table = selectedTable
    model.loadOrders()
}
