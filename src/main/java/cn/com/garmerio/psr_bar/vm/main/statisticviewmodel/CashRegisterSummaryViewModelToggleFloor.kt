/*
 * Flips one floor key in the selection, stores it, then reloads the day's statistics for the
 * selected floors' areas, updating loading and error state.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>.toggleFloorIntent(
    key: String,
    model: CashRegisterSummaryViewModel
) {
    val selected = state.selectedFloors.toMutableSet()
    // remove returns false when the key was absent, so one call deselects a present key or adds a
    // missing one.
    if (selected.remove(key).not()) {
        selected.add(key)
    }
    reduce {
        state.copy(selectedFloors = selected)
    }

    StatisticRepo.getStatisticsForDay(
        day = model.currentDay,
        areaIds = model.areaIdsOf(selected, state.floors)
    ).onStart {
        reduce {
            state.copy(isLoading = true)
        }
    }.catch {
        // A thrown exception ends loading but leaves isError unchanged, unlike a failed Result
        // below.
        reduce {
            state.copy(isLoading = false)
        }
        postSideEffect(CashSummaryContract.SideEffect.ShowError(it))
    }.collect()
    {
        // Each emission is a Result; success clears isError and replaces the summary.
        it.onSuccess { res ->
            reduce {
                state.copy(isLoading = false, isError = false, statisticsForDay = res)
            }
        }.onFailure { e ->
            reduce {
                state.copy(isLoading = false, isError = true)
            }
            postSideEffect(CashSummaryContract.SideEffect.ShowError(e))
        }
    }
}
