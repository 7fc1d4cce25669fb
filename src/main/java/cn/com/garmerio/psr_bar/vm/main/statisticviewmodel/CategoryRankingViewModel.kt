/*
 * Drives a category ranking panel by turning panel callbacks into intents that handleIntents
 * dispatches to reducers. Sorting only changes the sort key and direction held in state. A date
 * selection fetches a day or month ranking from StatisticRepo and stores it. Loading is flagged
 * while the fetch starts, and errors are posted as ShowError side effects. On creation it loads
 * yesterday's day ranking.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import cn.com.garmerio.psr_bar.ui.components.RankingPanelAction
import com.blankj.utilcode.util.TimeUtils
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class CategoryRankingViewModel : BaseViewModel<CategoryRankingContract.State, CategoryRankingContract.Intent, CategoryRankingContract.SideEffect>(), RankingPanelAction {
    /**
     * The sort key chosen last, mirrored into state by each sort intent.
     */
    private var currentSortByAmount = true
    /**
     * One direction flag shared by both sort keys, so every tap flips it whichever key is tapped:
     * starting from false, tapping amount sends ascending, and tapping quantity next sends
     * descending.
     */
    private var currentSortAsc = false

    init {
        // 86400000 ms is 24 hours, so this is the same clock time one day earlier, formatted as
        // yyyy-MM-dd.
        val yesterday = TimeUtils.date2String(Date(TimeUtils.getNowMills() - 86400000), "yyyy-MM-dd")
        // Called directly rather than through setIntent, starting the first load during
        // construction.
        categoryDateRanking(yesterday, true)
    }

    override fun initialState() = CategoryRankingContract.State.initial()

    override fun onSortByAmount() {
        currentSortByAmount = true
        currentSortAsc = !currentSortAsc
        setIntent(CategoryRankingContract.Intent.SortByAmount(currentSortAsc))
    }

    override fun onSortByQuantity() {
        currentSortByAmount = false
        currentSortAsc = !currentSortAsc
        setIntent(CategoryRankingContract.Intent.SortByQuantity(currentSortAsc))
    }

    override fun onDateRangeSelected(date: String, isDay: Boolean) {
        setIntent(CategoryRankingContract.Intent.CategoryDateRanking(date, isDay))
    }

    /**
     * Exhaustive over the three intents; each branch returns the Job created by intent.
     */
    override fun handleIntents(intent: CategoryRankingContract.Intent): Job {
        return when (intent) {
            is CategoryRankingContract.Intent.SortByAmount -> sortByAmount(intent.isAsc)
            is CategoryRankingContract.Intent.SortByQuantity -> sortByQuantity(intent.isAsc)
            is CategoryRankingContract.Intent.CategoryDateRanking -> categoryDateRanking(intent.date, intent.isDay)
        }
    }

    private fun sortByAmount(isAsc: Boolean) = intent {
        reduce {
            state.copy(currentSortByAmount = true, currentSortAsc = isAsc)
        }
    }

    private fun sortByQuantity(isAsc: Boolean) = intent {
        reduce {
            state.copy(currentSortByAmount = false, currentSortAsc = isAsc)
        }
    }

    private fun categoryDateRanking(date: String, isDay: Boolean) = intent {
        // isDay picks the endpoint; both branches share the same steps and differ only in the
        // state field that receives the data.
        if (isDay) {
            StatisticRepo.getStatisticsCategoryDayRanking(date)
                .onStart {
                    // Records isDay as soon as collection starts, before any result arrives.
                    reduce { state.copy(isLoading = true, isDay = isDay) }
                }
                .catch {
                    // Handles exceptions thrown by the flow itself; this path clears loading but
                    // leaves isError as it was.
                    reduce { state.copy(isLoading = false, isDay = isDay) }
                    postSideEffect(CategoryRankingContract.SideEffect.ShowError(it))
                }
                .collect { result ->
                    result.onSuccess {
                        reduce {
                            // Writes only categoryDayRanking, so a previously loaded categoryMonthRanking stays in
                            // state.
                            state.copy(isLoading = false, isError = false, categoryDayRanking = it)
                        }
                    }
                    // A failed Result marks isError and posts the wrapped exception.
                    result.exceptionOrNull()?.let {
                        reduce { state.copy(isLoading = false, isError = true) }
                        postSideEffect(CategoryRankingContract.SideEffect.ShowError(it))
                    }
                }
        } else {
            StatisticRepo.getStatisticsCategoryMonthRanking(date)
                .onStart {
                    reduce { state.copy(isLoading = true, isDay = isDay) }
                }
                .catch {
                    reduce { state.copy(isLoading = false, isDay = isDay) }
                    postSideEffect(CategoryRankingContract.SideEffect.ShowError(it))
                }
                .collect { result ->
                    result.onSuccess {
                        reduce {
                            state.copy(isLoading = false, isError = false, categoryMonthRanking = it)
                        }
                    }
                    result.exceptionOrNull()?.let {
                        reduce { state.copy(isLoading = false, isError = true) }
                        postSideEffect(CategoryRankingContract.SideEffect.ShowError(it))
                    }
                }
        }
    }
}
