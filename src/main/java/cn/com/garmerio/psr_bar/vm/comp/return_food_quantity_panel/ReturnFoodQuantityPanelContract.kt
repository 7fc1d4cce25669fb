/*
 * Describes the state, one-shot events and user intents of a panel where a return weight for a
 * chosen order line is typed on a numeric keypad. Keypad intents carry a digit, a dot or a
 * backspace. The state keeps the typed weight as text, next to the line's original quantity and
 * weight. Confirming or closing is passed on as a one-time side effect, and so are errors and
 * toasts.
 */
package cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.OrderDetail

/**
 * Serves only as a namespace: State, SideEffect and Intent are nested types that extend
 * BaseContract interfaces, not subclasses of this sealed class.
 */
sealed class ReturnFoodQuantityPanelContract {
    /**
     * UI 状态机
     * @param orderDetail 选中菜品
     * @param foodWeight 输入的退菜重量
     * @param originalQuantity 菜品原始数量
     * @param originalWeight 菜品原始重量
     */
    data class State(
        val orderDetail: OrderDetail,
        val foodWeight: String,
        val originalQuantity: Int,
        val originalWeight: Float,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Starting state with an empty order detail, no typed weight, and zero original
             * quantity and weight.
             */
            fun initial(): State = State(OrderDetail.empty(), "", 0, 0f)
        }
    }

    /**
     * SideEffect 执行一次性事件
     */
    sealed class SideEffect : BaseContract.SideEffect {
        /** 关闭数字键盘事件 */
        data object OnDismiss : SideEffect()

        /** 确认回调事件 */
        data class OnConfirm(
            val orderDetail: OrderDetail,
        ) : SideEffect()

        /** 错误类事件 */
        data class ShowError(val error: Throwable) : SideEffect()

        /** 消息提示类事件 */
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
    }

    /**
     * Intent 用户意图
     */
    sealed class Intent : BaseContract.Intent {
        /** 加载菜品 */
        data class LoadFood(val orderDetail: OrderDetail) : Intent()

        /** 关闭按钮点击 */
        data object OnDismiss : Intent()

        /** 确认按钮回调 */
        data object OnConfirm : Intent()

        /** 数字按钮回调
         * @param number 数字按钮内容
         */
        data class OnNumberClick(val number: String) : Intent()

        /** 小数点回调 */
        data object OnDotClick : Intent()

        /** 删除回调 */
        data object OnBackspaceClick : Intent()
    }
}
