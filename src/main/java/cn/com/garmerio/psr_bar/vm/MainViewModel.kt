/*
 * Holds the main screen's state (the loading and error flags, sidebar destinations and the open
 * dialogs and panels) and turns each MainContract intent into a state
 * change or a side effect. handleIntents sends every intent to a private handler, and each handler
 * runs as its own intent block that reduces state and may post a side effect. Panel and dialog
 * confirmations close their UI here and pass the action to the fast food page as a FastFoodIntent
 * wrapped in a side effect. isInFastFoodMode is read only when the sidebar is built, so it must be
 * set before LoadSideBarDestinations is sent.
 */
package cn.com.garmerio.psr_bar.vm

import android.content.Context
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import cn.com.garmerio.psr_bar.ui.intents.FastFoodIntent
import cn.com.garmerio.psr_bar.ui.nav.MainMenuDestination
import cn.com.garmerio.psr_bar.utils.PermissionUtils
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
            state.copy(isExitDialogShow = true)
        }
    }

    /**
     * 取消显示退出系统prompt dialog
     */
    private fun dismissExitDialog() = intent {
        reduce {
            state.copy(isExitDialogShow = false)
        }
    }

    /**
     * 退出本程序
     */
    private fun exitApplication() = intent {
        // The helper clears the dialog flag before it logs out, so the state never still shows
        // the dialog once the exit is under way.
        this.exitApplication()
    }

    /**
     * 加载商户信息
     */
    private fun loadMerchantInfo(
        context: Context,
    ) = intent {
        // The merchant info is fetched from the network; its helpers mark the load, store the
        // info in LocalSettingUtils for the receipts and start the table sync.
        cn.com.garmerio.psr_bar.vm.loadMerchantInfo(this)
    }

    /**
     * 加载商户设置
     */
    private fun loadMerchantSetting(
        context: Context,
    ) = intent {
        // Errors can arrive two ways: an exception thrown by the flow is handled in catch, and a
        // failed Result is handled by MerchantSettingCollector, which posts it as ShowError. On
        // success the collector stores the setting, takes its fast-food flag and rebuilds the
        // side bar.
        SettingRepo.getMerchantSetting()
            .onStart { }
            .catch { e ->
                reduce {
                    state.copy(
                        isLoading = false,
                        isError = true
                    )
                }
            }
            .collect(MerchantSettingCollector(this@MainViewModel, this, context))
    }

    /**
     * 加载小票信息
     */
    private fun loadReceiptSetting() = intent {
        // The receipt setting is fetched from the network and stored in LocalSettingUtils by the
        // helper, so the printing code reads the latest one.
        this.loadReceiptSetting()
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
        reduce { state.copy(isOrderDescriptionPanelShown = false) }
    }

    /**
     * The ids are stored as orderDescriptionType so the panel knows which description entries to
     * show.
     */
    private fun showOrderDescriptionPanel(orderDescriptionType: List<Int>) = intent {
        reduce {
            state.copy(
                isOrderDescriptionPanelShown = true,
                activeDescriptionIds = orderDescriptionType
            )
        }
    }

    /**
     * 显示食物数量面板
     */
    private fun showQuantityPanel(food: Food) = intent {
        // The food is kept in state so the panel can show and edit it; dismissFoodQuantityPanel
        // sets it back to Food.empty() so the next panel does not start with an old item.
        reduce { state.copy(isFoodQuantityPanelShown = true, foodForQuantityPanel = food) }
    }

    /**
     * 隐藏食物数量面板
     */
    private fun dismissFoodQuantityPanel() = intent {
        reduce { state.copy(isFoodQuantityPanelShown = false, foodForQuantityPanel = Food.empty()) }
    }

    /**
     * 显示确认清空订单Dialog
     */
    private fun showConfirmClearDialog() = intent {
        reduce { state.copy(isClearDialogShown = true) }
    }

    /**
     * 取消显示确认清空订单Dialog
     */
    private fun dismissClearDialog() = intent {
        reduce { state.copy(isClearDialogShown = false) }
    }

    /**
     * 发送清除订单Intent到FastFood页面
     */
    private fun sendClearOrderIntent() = intent {
        // The order is not cleared here; the dialog closes and the fast food page receives
        // ClearFoodOrder and does the clearing.
        reduce { state.copy(isClearDialogShown = false) }
        postSideEffect(MainContract.SideEffect.SendFastFoodIntent(FastFoodIntent.OnClearOrderConfirm))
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
                curDestinationIndex = curIndex,
                sideBarDestinations = destinations,
            )
        }
    }

    /**
     * 侧边栏点击事件
     */
    private fun onSideBarItemClick(index: Int) = intent {
        // Clicking the item that is already selected does nothing, so the state is not reduced
        // again for the same destination.
        if (state.curDestinationIndex == index) {
            return@intent
        }

        // The destination and its label are looked up by index in state.sideBarDestinations, the
        // list the side bar was drawn from, so the index must be valid there or the lookup throws.
        val curDestination = state.sideBarDestinations[index].apply {
            text = state.sideBarDestinations[index].text
        }

        reduce {
            state.copy(
                curDestination = curDestination,
                curDestinationIndex = index,
            )
        }
    }
}
