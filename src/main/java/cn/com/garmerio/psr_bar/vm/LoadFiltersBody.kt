/*
 * Fills the filter list with fixed table statuses, each with two labels, headed by an id-0 entry
 * ahead of the TableStatus values.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.TableStatus
import cn.com.garmerio.psr_bar.data.SimpleData
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadFiltersBody(syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>){
    val statuses = listOf(
        SimpleData(0, "全部", "بارلىق"),
        SimpleData(TableStatus.EMPTY.value, "空闲", "قۇرۇق"),
        SimpleData(TableStatus.DINING.value, "就餐", "غىزالىنىۋاتقان"),
        SimpleData(TableStatus.TAKEN.value, "预定", "ئالدىن زاكاز")
    )

    // Only statusFilters changes here; copy keeps every other state field.
    syntax.reduce {
        state.copy(statusFilters = statuses)
    }
}
