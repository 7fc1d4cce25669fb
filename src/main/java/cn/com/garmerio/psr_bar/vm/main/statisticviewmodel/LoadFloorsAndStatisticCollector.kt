/*
 * Acts as the flow collector for day-statistics results and maps each Result onto Orbit state.
 * Every emission ends loading, whether it succeeds or fails.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.data.StatisticsForDay

import kotlin.Result

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载楼层和日统计Collector
 */
internal class LoadFloorsAndStatisticCollector(
    private val intent: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>
) : FlowCollector<Result<StatisticsForDay>> {
    override suspend fun emit(value: Result<StatisticsForDay>) {
        // On success the new statistics replace the old ones and both flags are cleared.
        // getOrThrow cannot throw here because isSuccess was checked first.
        if (value.isSuccess) {
            val statisticsForDay = value.getOrThrow()
            intent.reduce {
                state.copy(isLoading = false, isError = false, statisticsForDay = statisticsForDay)
            }
        }

        // A failure marks the error but keeps the earlier statisticsForDay. It also posts the
        // exception for display. Only one of the two branches runs for a given Result.
        value.exceptionOrNull()?.let {
            intent.reduce {
                state.copy(isLoading = false, isError = true)
            }
            intent.postSideEffect(CashSummaryContract.SideEffect.ShowError(it))
        }
    }
}
