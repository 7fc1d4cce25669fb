/*
 * Holds the types for a member statistics screen in the BaseContract pattern. Intents ask for
 * figures for one day or one month, State carries loading and error flags with a summary, and
 * SideEffect carries one-off toasts or errors.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType

abstract class MemberStatisticContract {

    /**
     * 会员统计状态
     */
    data class State(
        val isLoading: Boolean = false,
        val isError: Boolean = false,
        val summary: MemberStatisticSummary = MemberStatisticSummary()
    ) : BaseContract.UiState {
        companion object {
            /**
             * Returns all defaults: not loading, no error, and a summary with zero counts and
             * amounts.
             */
            fun initial() = State()
        }
    }

    /**
     * 会员统计摘要数据
     */
    data class MemberStatisticSummary(
        val totalMembers: Int = 0,
        val newMembers: Int = 0,
        val totalBalance: Double = 0.0,
        val memberBalanceConsumeAmount: Double = 0.0,
        val rechargeAmount: Double = 0.0,
        val giftAmount: Double = 0.0,
        val selectedDate: String = "",
        val isDay: Boolean = true
    )

    sealed class Intent : BaseContract.Intent {
        /**
         * The day string is passed through as given; nothing here checks its format.
         */
        data class LoadMemberStatisticForDay(val day: String) : Intent()
        data class LoadMemberStatisticForMonth(val month: String) : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        /**
         * Carries the Throwable itself, not a message text.
         */
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
