/*
 * Declares the messages for a category ranking screen: intents ask for a day or month ranking at a
 * date or change the sort, and State keeps the loaded rankings with the sort and view settings.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.DateRanking

abstract class CategoryRankingContract {
    sealed class Intent : BaseContract.Intent {
        /**
         * isDay picks between the day and month rankings, the two ranking fields of State.
         */
        data class CategoryDateRanking(val date: String, val isDay: Boolean) : Intent()
        data class SortByAmount(val isAsc: Boolean) : Intent()
        data class SortByQuantity(val isAsc: Boolean) : Intent()
    }

    /**
     * Both rankings start null, which means nothing is loaded yet.
     */
    data class State(
        val isLoading: Boolean,
        val isError: Boolean,
        val categoryDayRanking: DateRanking? = null,
        val categoryMonthRanking: DateRanking? = null,
        val currentSortByAmount: Boolean = true,
        val currentSortAsc: Boolean = false,
        val isDay: Boolean = true
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts with nothing loaded, sorted by amount, descending, in day mode.
             */
            fun initial(): State = State(isLoading = false, isError = false, currentSortByAmount = true, currentSortAsc = false, isDay = true)
        }
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
    }
}
