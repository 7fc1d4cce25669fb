/*
 * Handles picking a date on the reservation screen: records the date, clears old tables, loads
 * areas, then that day's table status. Each collect waits for its flow to end, so the table
 * request starts only after the areas flow completes.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.AreaRepo
import cn.com.garmerio.psr_bar.network.repo.ReservationRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/** 选择日期 intent */
suspend fun Syntax<ReservationContract.State, ReservationContract.SideEffect>.selectDateIntent(
    date: String
) {
    // Clearing the tables first keeps the previous date's tables from showing under the new date.
    reduce { state.copy(selectedDate = date, dayTables = emptyList()) }

    AreaRepo.getAreas()
        .catch { emit(Result.failure(it)) }
        .collect { it.onSuccess { r -> reduce { state.copy(areas = r) } } }

    // Thrown errors and failure results both clear the loading flag.
    ReservationRepo.dayTableStatus(date)
        .onStart { reduce { state.copy(isDayLoading = true) } }
        .catch { reduce { state.copy(isDayLoading = false) } }
        .collect { r ->
            r.onSuccess { resp ->
                reduce {
                    state.copy(isDayLoading = false, dayTables = resp.tables)
                }
            }.onFailure {
                reduce { state.copy(isDayLoading = false) }
            }
        }
}
