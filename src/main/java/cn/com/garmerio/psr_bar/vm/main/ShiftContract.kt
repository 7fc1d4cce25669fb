/*
 * Defines the MVI contract for the shift-close screen. Its intents either load the shift summary
 * or confirm the handover, with optional cash amounts. State holds the loading, error, summary,
 * confirmation and login-redirect flags. SideEffect carries one-off events such as errors, toasts
 * and the confirmation notice.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.api.ShiftBillReply
import cn.com.garmerio.psr_bar.network.api.ShiftSummaryReply

/**
 * 收班/结账 MVI 契约
 */
abstract class ShiftContract {

    // 用户意图
    sealed class Intent : BaseContract.Intent {
        /** 拉取班次数据 */
        object LoadSummary : Intent()

        /**
         * 确认收班
         * @param handoverCash 交班金额，可为 null
         */
        data class Confirm(
            val handoverCash  : Double?,
            val keepCash      : Double?,
        ) : Intent()
    }

    // 页面状态
    data class State(
        val isLoading:     Boolean = false,
        val error:         Throwable? = null,
        val summary:       ShiftSummaryReply? = null,
        val isConfirming:  Boolean = false,
        /** 收班确认返回的账单 */
        val confirmedBill: ShiftBillReply? = null,
        /** 未登录，需要跳转登录页 */
        val needNavigateLogin: Boolean = false,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Every field starts at its default, so the screen begins with no summary, no bill and
             * no flags set.
             */
            fun initial() = State()
        }
    }

    // 副作用（一次性事件）
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()
        object OnShiftConfirmed : SideEffect()
        data class ShowToast(val msg: String,  val type: ToastType) : SideEffect()
    }
}
