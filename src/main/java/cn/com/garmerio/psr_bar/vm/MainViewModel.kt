/*
 * Holds the main screen's state (merchant name, the merchant-setting load result, sidebar
 * destinations and the open dialogs and panels) and turns each MainContract intent into a state
 * change or a side effect. handleIntents sends every intent to a private handler, and each handler
 * runs as its own intent block that reduces state and may post a side effect. Panel and dialog
 * confirmations close their UI here and pass the action to the fast food page as a FastFoodIntent
 * wrapped in a side effect. isInFastFoodMode is read only when the sidebar is built, so it must be
 * set before LoadSideBarDestinations is sent.
 */
package cn.com.garmerio.psr_bar.vm

import android.content.Context
import cn.com.garmerio.psr_bar.MyApplication
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.Resource
import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import cn.com.garmerio.psr_bar.ui.nav.MainMenuDestination
import cn.com.garmerio.psr_bar.utils.PermissionUtils
import cn.com.garmerio.psr_bar.utils.SPUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class MainViewModel : BaseViewModel<MainContract.State, MainContract.Intent, MainContract.SideEffect>() {

    /**
     * 是否处于快餐模式
     */
    var isInFastFoodMode = false

    override fun initialState(): MainContract.State {
        return MainContract.State.initial()
    }

    /**
     * The when has no else branch and returns the Job from each handler, so every new
     * MainContract.Intent subtype needs a branch added here.
     */
    override fun handleIntents(intent: MainContract.Intent): Job {
        return when (intent) {
            is MainContract.Intent.LoadMerchantInfo -> loadMerchantInfo(intent.context)
            is MainContract.Intent.LoadMerchantSetting -> loadMerchantSetting(intent.context)
            is MainContract.Intent.LoadSideBarDestinations -> loadSideBarDestinations(intent.context)
            is MainContract.Intent.OnSideBarItemClick -> onSideBarItemClick(intent.index)

            is MainContract.Intent.OnClearOrderBtnClick -> showConfirmClearDialog()
            is MainContract.Intent.DismissClearOrderDialog -> dismissClearDialog()
            is MainContract.Intent.OnClearOrderConfirm -> sendClearOrderIntent()
            is MainContract.Intent.OnShowQuantityPanel -> showQuantityPanel(intent.food)
            is MainContract.Intent.OnFoodQuantityPanelConfirm -> sendFoodQuantityPanelConfirmIntent(intent.food)
            is MainContract.Intent.OnFoodQuantityPanelSendGift -> sendFoodQuantityPanelSendGiftIntent(intent.food)
            is MainContract.Intent.DismissFoodQuantityPanel -> dismissFoodQuantityPanel()
            is MainContract.Intent.LoadReceiptSetting -> loadReceiptSetting()
            is MainContract.Intent.OnShowOrderDescriptionPanel -> showOrderDescriptionPanel(intent.descriptionIds)
            is MainContract.Intent.OnOrderDescriptionPanelConfirm -> sendOrderDescriptionPanelConfirmIntent(intent.simpleDescriptions)
            is MainContract.Intent.DismissOrderDescriptionPanel -> dismissOrderDescriptionPanel()

            // 退出系统
            is MainContract.Intent.OnExitBtnClick -> showExitDialog()
            is MainContract.Intent.DismissExitDialog -> dismissExitDialog()
            is MainContract.Intent.OnExitConfirm -> exitApplication()
        }
    }

    /**
     * 显示退出系统prompt dialog
     */
    private fun showExitDialog() = intent {
        reduce {
            state.copy(showExitDialog = true)
        }
    }

    /**
     * 取消显示退出系统prompt dialog
     */
    private fun dismissExitDialog() = intent {
        reduce {
            state.copy(showExitDialog = false)
        }
    }

    /**
     * 退出本程序
     */
    private fun exitApplication() = intent {
        // The dialog flag is cleared before the exit side effect is posted, so the state never
        // still shows the dialog once the exit is under way.
        reduce {
            state.copy(showExitDialog = false)
        }
        postSideEffect(MainContract.SideEffect.ExitApplication)
    }

    /**
     * 加载商户信息
     */
    private fun loadMerchantInfo(
        context: Context,
    ) = intent {
        reduce {
            // The merchant name comes from stored merchant info read through SPUtils with the
            // application instance, not from the network.
            state.copy(merchantName = SPUtils.getMerchantInfo(MyApplication.instance).merchantName)
        }
    }

    /**
     * 加载商户设置
     */
    private fun loadMerchantSetting(
        context: Context,
    ) = intent {
        // Errors can arrive two ways: an exception thrown by the flow is handled in catch, and a
        // Resource.Failure value is handled in collect. Both clear the loading flag and store the
        // message, using an empty string when the message is null.
        SettingRepo.getMerchantSetting()
            .onStart { }
            .catch { e ->
                reduce {
                    state.copy(
                        isLoadingMerchantSetting = false,
                        merchantSettingErrMsg = e.message.orEmpty()
                    )
                }
            }
            .collect { data ->
                when (data) {
                    is Resource.Failure -> reduce {
                        state.copy(
                            isLoadingMerchantSetting = false,
                            merchantSettingErrMsg = data.errMsg.orEmpty()
                        )
                    }

                    is Resource.Success -> {
                        // On success the setting is written to SP before RefreshFastFood is
                        // posted, so the fast food page reads the new values when it refreshes.
                        reduce { state.copy(isLoadingMerchantSetting = false) }

                        // 写入SP文件，便于获取！
                        SPUtils.setMerchantSetting(context, data.t)

                        // 通知fast food页更新
                        postSideEffect(MainContract.SideEffect.RefreshFastFood)
                    }
                }
            }
    }

    /**
     * 加载小票信息
     */
    private fun loadReceiptSetting() = intent {
        // The receipt setting is read synchronously from SP, so this shows whatever was last saved
        // there.
        reduce { state.copy(receiptSetting = SPUtils.getReceiptSetting(MyApplication.instance)) }
    }

    /**
     * 处理订单描述面板确认操作
     */
    private fun sendOrderDescriptionPanelConfirmIntent(descriptions: List<SimpleData>) = intent {
        // This reuses the dismiss handler to hide the panel, then passes the chosen descriptions
        // on to the fast food page, which applies them; this view model keeps no record of the
        // selection.
        dismissOrderDescriptionPanel()
        postSideEffect(MainContract.SideEffect.SendFastFoodIntent(FastFoodIntent.OnOrderDescriptionPanelConfirm(descriptions)))
    }

    /**
     * 隐藏订单描述面板
     */
    private fun dismissOrderDescriptionPanel() = intent {
        reduce { state.copy(showOrderDescriptionPanel = false) }
    }

    /**
     * The ids are stored as orderDescriptionType so the panel knows which description entries to
     * show.
     */
    private fun showOrderDescriptionPanel(orderDescriptionType: List<Int>) = intent {
        reduce {
            state.copy(
                showOrderDescriptionPanel = true,
                orderDescriptionType = orderDescriptionType
            )
        }
    }

    /**
     * 显示食物数量面板
     */
    private fun showQuantityPanel(food: Food) = intent {
        // The food is kept in state so the panel can show and edit it; dismissFoodQuantityPanel
        // sets it back to null so the next panel does not start with an old item.
        reduce { state.copy(showFoodQuantityPanel = true, foodQuantity = food) }
    }

    /**
     * 隐藏食物数量面板
     */
    private fun dismissFoodQuantityPanel() = intent {
        reduce { state.copy(showFoodQuantityPanel = false, foodQuantity = null) }
    }

    /**
     * 显示确认清空订单Dialog
     */
    private fun showConfirmClearDialog() = intent {
        reduce { state.copy(showClearOrderConfirmDialog = true) }
    }

    /**
     * 取消显示确认清空订单Dialog
     */
    private fun dismissClearDialog() = intent {
        reduce { state.copy(showClearOrderConfirmDialog = false) }
    }

    /**
     * 发送清除订单Intent到FastFood页面
     */
    private fun sendClearOrderIntent() = intent {
        // The order is not cleared here; the dialog closes and the fast food page receives
        // ClearFoodOrder and does the clearing.
        reduce { state.copy(showClearOrderConfirmDialog = false) }
        postSideEffect(MainContract.SideEffect.SendFastFoodIntent(FastFoodIntent.ClearFoodOrder))
    }

    /**
     * 处理食物面板确认操作
     */
    private fun sendFoodQuantityPanelConfirmIntent(food: Food) = intent {
        // Confirm and gift work the same way: the panel closes, and the food is passed on to the
        // fast food page under a different FastFoodIntent so that page can handle the two cases
        // separately.
        dismissFoodQuantityPanel()
        postSideEffect(MainContract.SideEffect.SendFastFoodIntent(FastFoodIntent.OnFoodQuantityPanelConfirm(food)))
    }

    /**
     * 处理食物面板赠送操作
     */
    private fun sendFoodQuantityPanelSendGiftIntent(food: Food) = intent {
        dismissFoodQuantityPanel()
        postSideEffect(MainContract.SideEffect.SendFastFoodIntent(FastFoodIntent.OnFoodQuantityPanelSendGift(food)))
    }

    /**
     * 加载侧边栏
     */
    fun loadSideBarDestinations(
        context: Context
    ) = intent {
        // The destinations are added in a fixed order, and each one is included only when
        // PermissionUtils.hasMenu passes for its key. The "pos" key adds either FastFood or Dine,
        // depending on isInFastFoodMode, and never both.
        val destinations = mutableListOf<MainMenuDestination>()

        if (PermissionUtils.hasMenu("pos")) {
            if (isInFastFoodMode) {
                // apply sets the localized label on the destination instance, and
                // onSideBarItemClick later copies that label from state.destinations.
                destinations.add(MainMenuDestination.FastFood.apply {
                    text = context.getString(R.string.fast_food)
                })
            } else {
                destinations.add(MainMenuDestination.Dine.apply {
                    text = context.getString(R.string.dine)
                })
            }
        }

        if (PermissionUtils.hasMenu("order")) {
            destinations.add(MainMenuDestination.Order.apply {
                text = context.getString(R.string.order)
            })
        }

        if (PermissionUtils.hasMenu("reserve")) {
            destinations.add(MainMenuDestination.Reserve.apply {
                text = context.getString(R.string.reserve)
            })
        }

        if (PermissionUtils.hasMenu("member")) {
            destinations.add(MainMenuDestination.Member.apply {
                text = context.getString(R.string.member)
            })
        }

        if (PermissionUtils.hasMenu("customer_gift")) {
            destinations.add(MainMenuDestination.CustomerGift.apply {
                text = context.getString(R.string.customer_gift)
            })
        }

        if (PermissionUtils.hasMenu("statistic")) {
            destinations.add(MainMenuDestination.Statistic.apply {
                text = context.getString(R.string.statistic)
            })
        }

        if (PermissionUtils.hasMenu("setting")) {
            destinations.add(MainMenuDestination.Setting.apply {
                text = context.getString(R.string.setting)
            })
        }

        // The current destination is kept if it is still in the new list; otherwise the first
        // entry is used, and Dine is used when the list is empty. Example: the current destination
        // is Order, and only pos and member pass with fast food mode off. The list is then [Dine,
        // Member], Order is not found, and Dine is chosen at index 0.
        val curDestination = destinations.firstOrNull {
            it == state.curDestination
        } ?: destinations.firstOrNull() ?: MainMenuDestination.Dine

        // If the list is empty, Dine is not in it and indexOf returns -1, so the index is raised
        // to 0.
        val curIndex = destinations.indexOf(curDestination).coerceAtLeast(0)

        reduce {
            state.copy(
                curDestination = curDestination,
                curIndex = curIndex,
                destinations = destinations,
            )
        }
    }

    /**
     * 侧边栏点击事件
     */
    private fun onSideBarItemClick(index: Int) = intent {
        // Clicking the item that is already selected does nothing, so the state is not reduced
        // again for the same destination.
        if (state.curIndex == index) {
            return@intent
        }

        // The destination is looked up by index in allDestinations and its label by the same index
        // in state.destinations, so the index must be valid in both lists or the lookup throws.
        val curDestination = MainMenuDestination.allDestinations[index].apply {
            text = state.destinations[index].text
        }

        reduce {
            state.copy(
                curDestination = curDestination,
                curIndex = index,
            )
        }
    }
}
