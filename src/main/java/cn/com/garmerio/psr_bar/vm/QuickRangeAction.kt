/*
 * Maps a quick-range index to a start/end date pair counted from today. It stores the pair as ISO
 * strings, clears the loaded orders and paging, and marks loading before asking the view model to
 * fetch.
 */
package cn.com.garmerio.psr_bar.vm

import java.time.LocalDate

import org.orbitmvi.orbit.syntax.Syntax

internal class QuickRangeAction(
    private val index: Int,
    private val viewModel: OrderViewModel
) : suspend (Syntax<OrderContract.State, OrderContract.SideEffect>) -> Unit {

    override suspend fun invoke(syntax: Syntax<OrderContract.State, OrderContract.SideEffect>) {
        val now = LocalDate.now()
        // Indexes outside 0–3 return before any state change, so nothing reloads.
        val (start, end) = when (index) {
            0 -> now to now
            1 -> now.minusDays(1).let { it to it }
            2 -> now.withDayOfMonth(1) to now
            // Index 3 covers the whole previous month: it runs from the first day of last month to
            // the day before this month's first day.
            3 -> now.minusMonths(1).withDayOfMonth(1) to now.withDayOfMonth(1).minusDays(1)
            else -> return
        }
        syntax.reduce {
            state.copy(
                startDate = start.toString(),
                endDate = end.toString(),
                orders = emptyList(),
                page = 0,
                isLoading = true
            )
        }
        viewModel.loadOrders()
    }
}
