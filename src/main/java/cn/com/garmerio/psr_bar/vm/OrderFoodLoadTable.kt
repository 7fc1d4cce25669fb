/*
 * Copies the table from DataHolder into state, resetting activeOrderIndex to -1 only when a
 * different table replaces one already set.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.utils.DataHolder

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.loadTableIntent() {
    val t = DataHolder.table!!
    val isNewTable = state.table.id != null && state.table.id != t.id
    reduce {
        state.copy(
            table = t,
            activeOrderIndex = if (isNewTable) -1 else state.activeOrderIndex,
        )
    }
}
