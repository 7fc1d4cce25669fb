/*
 * Checks a picked end date against the start date already in state. An invalid pick only posts an
 * error toast and leaves state untouched. A valid one stores the date, resets the order list and
 * paging, and triggers a reload.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.constants.ToastType

import java.time.LocalDate
import java.time.temporal.ChronoUnit

import org.orbitmvi.orbit.syntax.Syntax

internal class SelectEndDateAction(
    private val dateString: String,
    private val viewModel: OrderViewModel
) : suspend (Syntax<OrderContract.State, OrderContract.SideEffect>) -> Unit {

    override suspend fun invoke(syntax: Syntax<OrderContract.State, OrderContract.SideEffect>) {
        // Both strings must be ISO dates; the other actions write them with LocalDate.toString.
        val date = LocalDate.parse(dateString)
        val startDate = LocalDate.parse(syntax.state.startDate)

        // 校验结束日期不得早于开始日期，且时间范围最多一个月
        val daysBetween = ChronoUnit.DAYS.between(startDate, date)
        // The span counts whole days, so a start day S accepts ends up to S plus 31 days; an end
        // before S gets the same toast.
        if (date.isBefore(startDate) || daysBetween > 31) {
            syntax.postSideEffect(OrderContract.SideEffect.ShowToast("时间范围最多一个月", ToastType.ERROR))
            return
        }
        
        syntax.reduce {
            state.copy(
                endDate = date.toString(),
                orders = emptyList(),
                page = 0,
                isLoading = true
            )
        }
        viewModel.loadOrders()
    }
}
