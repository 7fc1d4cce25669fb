/*
 * Writes the fixed table-status filter options into state. It replaces any earlier list.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.data.SimpleData
import org.orbitmvi.orbit.syntax.Syntax

private suspend fun Syntax<DineContract.State, DineContract.SideEffect>.applyFilters() {
    // Id 0 is the "all" option, the same id the area lists use for their "all" entry.
    val tableStatus = listOf(
        SimpleData(0, "全部", "بارلىق"),
        SimpleData(TableStatus.EMPTY.value, "空闲", "قۇرۇق"),
        SimpleData(TableStatus.DINING.value, "就餐", "غىزالىنىۋاتقان")
    )
    reduce { state.copy(statusFilters = tableStatus) }
}
