/*
 * Defines the state, one-off effects and intents for a sales ranking view under BaseContract.
 * Intents ask for a ranking by date, for a day or a month, and pick the sort key and direction.
 * State keeps day and month rankings apart, together with the current sort flags, while toasts and
 * errors travel as side effects.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.DateRanking

abstract class SalesRankingContract {
    /**
     * 内部状态
     */
    data class State(
        val isLoading: Boolean = false,
        val isError: Boolean,
        val dayRanking: DateRanking? = null,
        val monthRanking: DateRanking? = null,
        val currentSortByAmount: Boolean = true,
        val currentSortAsc: Boolean = false,
        val isDay: Boolean = true,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starts idle with no error and no rankings, sorted by amount in descending order
             * (currentSortAsc false) and set to the day view.
             */
            fun initial(): State {
                return State(isError = false)
            }
        }
    }

    /**
     * 一次性效果
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }

    /**
     * 事件
     */
    sealed class Intent : BaseContract.Intent {
        data class DateRanking(val date: String, val isDay: Boolean) : Intent()
        data class SortByQuantity(val isAsc: Boolean) : Intent()
        data class SortByAmount(val isAsc: Boolean) : Intent()
    }
}
