/*
 * Loads per-staff sales statistics for one day or one month and keeps the list ranked by amount or
 * quantity. Construction queries the default date as a day, and later date choices become Query
 * intents that handleIntents turns into fresh queries. Sort actions only reorder items already in
 * state, and each load re-sorts by the stored sortBy, so the chosen order survives reloads.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import cn.com.garmerio.psr_bar.ui.components.RankingPanelAction
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class StaffStatisticViewModel :
    BaseViewModel<StaffStatisticContract.State, StaffStatisticContract.Intent, StaffStatisticContract.SideEffect>(),
    RankingPanelAction {

    // Defaults to yesterday
    private var currentDate: String = TimeUtils.date2String(
        Date(TimeUtils.getNowMills() - 86400000L),
        "yyyy-MM-dd",
    )
    private var currentIsDay: Boolean = true

    init {
        query(currentDate, true)
    }

    override fun initialState() = StaffStatisticContract.State.initial()

    override fun onSortByAmount() {
        applySort(StaffStatisticContract.SortBy.Amount)
    }

    override fun onSortByQuantity() {
        applySort(StaffStatisticContract.SortBy.Quantity)
    }

    override fun onDateRangeSelected(date: String, isDay: Boolean) {
        setIntent(StaffStatisticContract.Intent.Query(date, isDay))
    }

    override fun handleIntents(intent: StaffStatisticContract.Intent): Job = when (intent) {
        is StaffStatisticContract.Intent.Query -> {
            currentDate  = intent.date
            currentIsDay = intent.isDay
            query(intent.date, intent.isDay)
        }
    }

    /**
     * When nothing has loaded yet, statistic stays null and only sortBy is recorded; the next
     * successful load applies it.
     */
    private fun applySort(sortBy: StaffStatisticContract.SortBy) = intent {
        reduce {
            state.copy(
                sortBy = sortBy,
                statistic = state.statistic?.copy(
                    items = sortItems(state.statistic?.items ?: emptyList(), sortBy),
                ),
            )
        }
    }

    private fun query(date: String, isDay: Boolean) = intent {
        val type = if (isDay) "date" else "month"
        LogUtils.d("StaffStatistic query: date=$date, isDay=$isDay")
        // The same date is sent as both start and end, so the range covers a single day or month,
        // chosen by type.
        StatisticRepo.getStaffStatistic(type, date, date)
            .onStart { reduce { state.copy(isLoading = true, isDay = isDay) } }
            .catch { e ->
                reduce { state.copy(isLoading = false, isError = true) }
                // Thrown exceptions and failed results take the same path: loading ends, isError
                // is set and ShowError is posted.
                postSideEffect(StaffStatisticContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.onSuccess { statistic ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            isError = false,
                            statistic = statistic.copy(
                                items = sortItems(statistic.items, state.sortBy),
                            ),
                        )
                    }
                }.onFailure { e ->
                    reduce { state.copy(isLoading = false, isError = true) }
                    postSideEffect(StaffStatisticContract.SideEffect.ShowError(e))
                }
            }
    }
}
