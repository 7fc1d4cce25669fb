/*
 * Receives each day's statistics result from a flow and writes it into the summary state through
 * the syntax, with one reduce per emission.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.data.StatisticsForDay

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * The collector of the statistics of the day.
 */
internal class ClearFloorsCollector(private val syntax: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>) :
    FlowCollector<Result<StatisticsForDay>>
{
    override suspend fun emit(value: Result<StatisticsForDay>) {
        // A success stores the statistics and clears both flags; a failure sets isError and also
        // posts ShowError with the exception.
        if (value.isSuccess) {
            syntax.reduce { state.copy(isLoading = false, isError = false, statistics = value.getOrThrow()) }
        }

        value.exceptionOrNull()?.let {
            syntax.reduce { state.copy(isLoading = false, isError = true) }
            syntax.postSideEffect(CashSummaryContract.SideEffect.ShowError(it))
        }
    }
}
