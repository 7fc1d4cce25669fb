/*
 * Collects each Result of a day-statistics flow into the view model's state, so the UI sees fresh
 * data or an error flag.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.data.StatisticsForDay

import kotlin.Result

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadStatisticForDayCollector(
    private val intent: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>
) : FlowCollector<Result<StatisticsForDay>> {
    override suspend fun emit(value: Result<StatisticsForDay>) {
        // Success stores the statistics and clears isLoading and isError together in a single
        // reduce.
        if (value.isSuccess) {
            val statisticsForDay = value.getOrThrow()
            intent.reduce {
                state.copy(isLoading = false, isError = false, statisticsForDay = statisticsForDay)
            }
        }

        // On failure the old statistics stay visible, isError becomes true, and the exception is
        // sent once as a side effect after the state update.
        value.exceptionOrNull()?.let {
            intent.reduce {
                state.copy(isLoading = false, isError = true)
            }
            intent.postSideEffect(CashSummaryContract.SideEffect.ShowError(it))
        }
    }
}
