/*
 * Defines the MVI contract for the statistics screen. Its intents select a tab or a button group
 * by index, and State keeps both selected indices.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract

abstract class StatisticContract {
    // 用户意图
    sealed class Intent : BaseContract.Intent {
        data class ToggleTab(val index : Int) : Intent()
        data class ToggleButtons(val index : Int) : Intent()
    }

    // 页面状态
    data class State(
        val isLoading        : Boolean,
        val isError          : Boolean,
        val activeTabIndex   : Int,
        val activeButtonsIndex   : Int

    ) : BaseContract.UiState {
        companion object {
            /**
             * The screen starts idle with no error, and the first tab and first button are
             * selected, each at index 0.
             */
            fun initial() = State(
                isLoading  = false,
                isError    = false,
                activeTabIndex = 0,
                activeButtonsIndex = 0
            )
        }
    }

    // 副作用
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
