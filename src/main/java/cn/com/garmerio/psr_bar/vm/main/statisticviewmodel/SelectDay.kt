/*
 * Switches the statistics screen to another day and loads that day's figures, updating Orbit state
 * as the load goes on. It records the day both in state and in model.currentDay. It then collects
 * the repository flow for the areas of the selected floors.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.network.repo.StatisticRepo

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

import org.orbitmvi.orbit.syntax.Syntax

/** 选择某一天。*/
internal class SelectDay(
    private val day: String,
    private val model: CashRegisterSummaryViewModel,
) {
    suspend operator fun invoke(syntax: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>) {
        // Choosing the day that is already selected returns before any reload.
        if (day == syntax.state.selectedDay) return
        // This is set before loading so that printing labels its output with this day.
        model.currentDay = day
        syntax.reduce { state.copy(selectedDay = day) }
        StatisticRepo.getStatisticsForDay(day, model.areaIdsOf(syntax.state.selectedFloors, syntax.state.floors))
            .onStart {
                syntax.reduce { state.copy(isLoading = true) }
            }.catch {
                // Only exceptions thrown by the flow itself land here, and isError is left
                // unchanged.
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(CashSummaryContract.SideEffect.ShowError(it))
            }.collect {
                if (it.isSuccess) {
                    syntax.reduce {
                        state.copy(
                            isLoading = false,
                            isError = false,
                            statisticsForDay = it.getOrThrow(),
                        )
                    }
                }
                val error = it.exceptionOrNull()
                if (error != null) {
                    // A failed Result keeps the previous statisticsForDay and only raises the
                    // error flag.
                    syntax.reduce {
                        state.copy(
                            isLoading = false,
                            isError = true,
                        )
                    }
                    syntax.postSideEffect(CashSummaryContract.SideEffect.ShowError(error))
                }
            }
    }
}
