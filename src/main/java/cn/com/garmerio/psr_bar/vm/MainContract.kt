/*
 * Declares the main screen's contract in an intent, state and side-effect style. Intent subclasses
 * name every loading request and user action the screen can send. State holds the screen's flags
 * and data. SideEffect carries one-off events: an error to report, or a FastFoodIntent to
 * dispatch.
 */
package cn.com.garmerio.psr_bar.vm

import android.content.Context

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import cn.com.garmerio.psr_bar.ui.nav.MainMenuDestination

/**
 * Being abstract, it is never instantiated itself; it only groups the nested types that implement
 * the BaseContract roles.
 */
abstract class MainContract {
    /**
     * As a data class, State gets copy() for building updated states. curDestination and
     * curDestinationIndex are stored separately, so both must change together to stay consistent.
     */
    data class State(
        val isLoading: Boolean,
        val isError: Boolean,
        // 侧栏按钮
        var sideBarDestinations: List<MainMenuDestination>,
        var curDestination: MainMenuDestination,
        var curDestinationIndex: Int,
        // 清空订单对话框
        var isClearDialogShown: Boolean,
        // 分量选择面板
        val isFoodQuantityPanelShown: Boolean,
        val foodForQuantityPanel: Food,
        // 订单描述面板
        val isOrderDescriptionPanelShown: Boolean,
        val activeDescriptionIds: List<Int>,
        val isExitDialogShow: Boolean,
    ) : BaseContract.UiState {
        companion object {
            /**
             * The screen starts on Dine at index 0 with an empty sidebar list, so index 0 points
             * at no loaded item yet. Food.empty() fills the non-null food slot while no panel is
             * open.
             */
            fun initial(): State {
                return State(
                    isLoading = false,
                    isError = false,
                    sideBarDestinations = listOf(),
                    curDestination = MainMenuDestination.Dine,
                    curDestinationIndex = 0,
                    isClearDialogShown = false,
                    isFoodQuantityPanelShown = false,
                    foodForQuantityPanel = Food.empty(),
                    isOrderDescriptionPanelShown = false,
                    activeDescriptionIds = listOf(),
                    isExitDialogShow = false
                )
            }
        }
    }

    /**
     * The Load intents carry a Context, which takes part in their data-class equality and
     * toString.
     */
    sealed class Intent : BaseContract.Intent {
        data class LoadMerchantInfo(val context: Context) : Intent()
        data class LoadMerchantSetting(val context: Context) : Intent()

        data class LoadSideBarDestinations(val context: Context) : Intent()
        data class OnSideBarItemClick(val index: Int) : Intent()

        data object LoadReceiptSetting : Intent()

        // 清空订单对话框
        data object OnClearOrderBtnClick : Intent()
        data object OnClearOrderConfirm : Intent()

        data object DismissClearOrderDialog : Intent()

        // 订单描述面板
        data class OnShowOrderDescriptionPanel(val descriptionIds: List<Int>) : Intent()

        data class OnOrderDescriptionPanelConfirm(val simpleDescriptions: List<SimpleData>) : Intent()

        data object DismissOrderDescriptionPanel : Intent()

        // 分量
        data class OnShowQuantityPanel(val food: Food) : Intent()

        data class OnFoodQuantityPanelConfirm(val food: Food) : Intent()

        data class OnFoodQuantityPanelSendGift(val food: Food) : Intent()

        data object DismissFoodQuantityPanel : Intent()

        // 退出
        data object OnExitBtnClick : Intent()

        data object OnExitConfirm : Intent()

        data object DismissExitDialog : Intent()
    }

    /**
     * Unlike State fields, these events are not stored in the state.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowError(val error: Throwable) : SideEffect()

        data class SendFastFoodIntent(val intent: FastFoodIntent) : SideEffect()
    }
}
