/*
 * Fetches per-day counts for the month in calYear and calMonth and stores them in monthSummary
 * keyed by date, setting isMonthLoading around the request. A thrown error and a failed result
 * both only clear the loading flag, leaving the previous summary in place and posting no side
 * effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.ReservationRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

class ReservationViewModelLoadMonthSummary : suspend (Syntax<ReservationContract.State, ReservationContract.SideEffect>) -> Unit {

    override suspend fun invoke(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
        ReservationRepo.monthSummary(
            year = syntax.state.calYear,
            month = syntax.state.calMonth,
        )
            .onStart { syntax.reduce { state.copy(isMonthLoading = true) } }
            .catch { syntax.reduce { state.copy(isMonthLoading = false) } }
            .collect { result ->
                result.onSuccess { response ->
                    syntax.reduce {
                        state.copy(
                            monthSummary = response.items.associate {
                                it.date to it.count
                            },
                            isMonthLoading = false,
                        )
                    }
                }
                result.onFailure {
                    syntax.reduce { state.copy(isMonthLoading = false) }
                }
            }
    }
}
