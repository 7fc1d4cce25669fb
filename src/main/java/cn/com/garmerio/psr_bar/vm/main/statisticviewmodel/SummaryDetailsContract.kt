/*
 * Declares the state, intents and one-off side effects exchanged for one day's order details,
 * using the BaseContract marker types.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Bitmap

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.OrderDetail

abstract class SummaryDetailsContract {

    /**
     * isError has no default, so every construction except initial() must pass it.
     */
    data class State(
        val isLoading: Boolean = false,
        val isError: Boolean,
        val detailForDay: List<OrderDetail>? = null,
        val selectedDay: String = "" ) : BaseContract.UiState {
        companion object {
            /**
             * Starting state: not loading, no error, no detail list.
             */
            fun initial() = State(isLoading = false, isError = false)
        }

    }

    sealed class Intent : BaseContract.Intent {
        data class SelectDay(val day: String) : Intent()
        data class LoadOrderDetailForDay(val day: String) : Intent()
        data class PrintSummaryDetails(val isRTL: Boolean) : Intent()

    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        data class ShowError(val error: kotlin.Throwable) : SideEffect()
        /**
         * The bitmap travels as a side effect and is never held in State.
         */
        data class PrintBitmap(val bitmap: Bitmap) : SideEffect()
    }

}
