/*
 * Accepts a new start date unless it falls after today. It then moves the stored end date so the
 * range stays ordered, spans at most 31 days, and does not pass today. Finally it resets paging
 * and reloads.
 */
package cn.com.garmerio.psr_bar.vm

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import org.orbitmvi.orbit.syntax.Syntax

internal class SelectStartDateAction(
    private val dateString: String,
    private val viewModel: OrderViewModel
) : suspend (Syntax<OrderContract.State, OrderContract.SideEffect>) -> Unit {

    override suspend fun invoke(syntax: Syntax<OrderContract.State, OrderContract.SideEffect>) {
        val date = LocalDate.parse(dateString)

        // 开始日期不得晚于今天（仅限制日期，不限制时间）
        val today = LocalDate.now()
        // A future start is dropped silently, with no toast, unlike the end-date check.
        if (date.isAfter(today)) {
            return
        }

        // 结束日期早于开始日期时，将结束日期设为开始日期
        var endDate = LocalDate.parse(syntax.state.endDate)
        if (endDate.isBefore(date)) {
            endDate = date
        }

        // 校验时间范围（最多一个月）
        val daysBetween = ChronoUnit.DAYS.between(date, endDate)
        if (daysBetween > 31) {
            // Example: with a start 40 days ago and an end of today, the span is 40, so the end
            // becomes start plus 31, which is 9 days ago.
            endDate = date.plusDays(31)
            // 如果调整后的结束日期晚于今天，则设为今天
            if (endDate.isAfter(today)) {
                endDate = today
            }
        }
        // The order list and page counter are cleared before loading, so results from the old
        // range are never mixed with the new ones.
        syntax.reduce {
            state.copy(
                startDate = date.toString(),
                endDate = endDate.toString(),
                orders = emptyList(),
                page = 0,
                isLoading = true
            )
        }
        viewModel.loadOrders()
    }
}
