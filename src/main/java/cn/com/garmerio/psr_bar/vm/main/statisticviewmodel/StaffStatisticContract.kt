/*
 * Holds the MVI types for the staff statistic screen. A Query intent carries a date string and a
 * per-day flag. Side effects report errors or typed toasts.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.StaffStatistic

abstract class StaffStatisticContract {
    sealed class Intent : BaseContract.Intent {
        data class Query(val date: String, val isDay: Boolean) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
    }

    enum class SortBy {
        Amount, Quantity
    }

    /**
     * The statistic stays null until a result is stored. A fresh State starts in day mode, sorted
     * by Amount, with both flags off.
     */
    data class State(
        val isLoading: Boolean = false,
        val isError: Boolean = false,
        val isDay: Boolean = true,
        val sortBy: SortBy = SortBy.Amount,
        val statistic: StaffStatistic? = null
    ) : BaseContract.UiState {
        companion object {
            fun initial() = State()
        }
    }
}
