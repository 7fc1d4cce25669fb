/*
 * Defines the intents, one-shot side effects and UI state for the money statistics screen: intents
 * ask for a day's or month's figures or a printout, and side effects carry toasts, errors or a
 * bitmap to print.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.MoneyStatisticBill

abstract class MoneyStatisticContract {

    sealed class Intent: BaseContract.Intent {
        data class LoadMoneyStatisticForDay(val day: String) : Intent()

        data class LoadMoneyStatisticForMonth(val month: String) : Intent()

        /**
         * Carries no data, so printing depends on whatever is already held in State.
         */
        data object PrintMoneyStatistic: Intent()
    }

    sealed class SideEffect: BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType): SideEffect()

        data class ShowError(val error: Throwable) : SideEffect()

        data class PrintBitmap(val bitmap: Bitmap) : SideEffect()
    }

    /**
     * dayBill stays null until a load has produced a bill.
     */
    data class State(
        val isLoading: Boolean,
        val isError: Boolean,
        val dayBill: MoneyStatisticBill? = null,
        val selectedDate: String = ""
    ): BaseContract.UiState {
        companion object {
            /**
             * Starts neither loading nor in error, using the defaults for bill and date.
             */
            fun initial() = State(false, false)
        }
    }
}
