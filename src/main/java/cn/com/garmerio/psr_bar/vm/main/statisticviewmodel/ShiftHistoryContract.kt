/*
 * Defines the state, error effect and load intent for a list of shift bills under BaseContract.
 * State holds a loading flag, an optional error and the loaded bills, and ShowError sends a
 * failure once.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.network.api.ShiftBillReply

abstract class ShiftHistoryContract {
    /**
     * 内部状态
     */
    data class State(
        val isLoading: Boolean = false,
        val error: Throwable? = null,
        val bills: List<ShiftBillReply> = emptyList(),
    ) : BaseContract.UiState {
        companion object {
            /**
             * Every field keeps its default: not loading, no error and an empty bill list.
             */
            fun initial(): State {
                return State()
            }
        }
    }

    /**
     * 一次性效果
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
    }

    /**
     * 事件
     */
    sealed class Intent : BaseContract.Intent {
        /**
         * Both filters default to null, so a bare Load() carries neither a day nor a month.
         */
        data class Load(val day: String? = null, val month: String? = null) : Intent()
    }
}
