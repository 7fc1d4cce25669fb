/*
 * Declares the intents a cash summary screen can send, the immutable state it renders, the floor
 * choices shown in that state and the one-off side effects it receives. Intents load a day's
 * statistics with or without floors, change the floor selection or day, and ask for a print by
 * floors.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Bitmap

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.StatisticsForDay

abstract class CashSummaryContract {

    sealed class Intent : BaseContract.Intent {
        data class LoadStatisticForDay(val day: String) : Intent()
        data class LoadFloorsAndStatistic(val day: String) : Intent()

        data class ToggleFloor(val key: String) : Intent()
        data object ClearFloors : Intent()
        data class SelectDay(val day: String) : Intent()

        data object PrintCashSummaryByFloors : Intent()
    }


    data class State(
        val isLoading: Boolean = false,
        val isError: Boolean = false,

        val statisticsForDay: StatisticsForDay? = null,
        val floors: List<FloorOption> = emptyList(),
        val selectedFloors: Set<String> = emptySet(),
        val selectedDay: String = ""
    ) : BaseContract.UiState {

        companion object {
            /**
             * Gives the same value as State() with no arguments, since each named argument repeats
             * its default.
             */
            fun initial() = State(isLoading = false, isError = false, statisticsForDay = null)
        }
    }

    /**
     * nameUg may be null, while nameZh is always set.
     */
    data class FloorOption(
        val key: String,
        val nameZh: String,
        val nameUg: String?,
        val areaIds: List<Int>
    )

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()

        data class PrintBitmap(val bitmap: Bitmap) : SideEffect()

        /**
         * Floor names arrive joined in one string rather than as a list.
         */
        data class StartMultiPrint(
            val count: Int,
            val floorNamesZh: String
        ) : SideEffect()
    }

}
