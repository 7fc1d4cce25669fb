/*
 * Defines the contract of the food-ordering screen: one immutable snapshot of screen state, the
 * intents the screen can send, and one-off side effects. The screen sends an Intent; whatever
 * handles it replies with a new State, usually a data-class copy of the old one, or with a
 * SideEffect for things that must happen once. State keeps every panel, dialog and in-progress
 * value as flags plus the data those views need. A pending selection is held as -1 or a
 * placeholder object rather than null, except where a field is nullable. Intents that carry an
 * index, food, order detail or spec result give a handler what it needs for that action beyond
 * what State already holds.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.MerchantCheckoutMode
import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.FoodCategory
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.data.VoucherCertificate
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult

/**
 * Marked abstract and given only nested types, so it is never instantiated; it groups State,
 * Intent and SideEffect under one name, each tied to its BaseContract counterpart.
 */
abstract class OrderFoodContract {

    /**
     * A single immutable snapshot: changing any one flag means building a new State, and
     * data-class equality compares every field, so two snapshots with the same values are equal.
     * Index fields use -1 for "none selected" (pendingFoodIndex, pendingAdditionalFoodIndex,
     * activeOrderIndex, pendingOrderIndex, voucherSelectedOptionIndex). The quantity-panel and
     * return-panel targets are never null; they hold Food.empty() or OrderDetail.empty() when
     * unused. By contrast specPanelFood, foodActionSheetForDetail, transferPendingDetail and
     * voucherCert are nullable, with null meaning nothing is pending.
     */
    data class State(val isLoading: Boolean,
                     val isError: Boolean,
                     val isFoodsShown: Boolean,
                     val categories: List<FoodCategory>,
                     val orders: List<Order.WithDetails>,
                     val activeCategoryIndex: Int,
                     val foods: List<Food>,
                     val orderFoods: List<Food>,
                     val orderGiftFoods: List<Food>,
                     val orderSpecFoods: List<Food> = emptyList(),
                     val additionalOrderFoods: List<Food>,
                     val additionalOrderGiftFoods: List<Food>,
                     val orderFoodCount: Int,
                     val pendingFoodIndex: Int,
                     val pendingAdditionalFoodIndex: Int,
                     val orderDescriptions: List<SimpleData>,
                     val foodDescriptions: List<Description> = emptyList(),
                     val activeDescriptionIds: List<Int>,
                     val table: Table,
                     val orderPrice: Float,
                     val isClearDialogShown: Boolean = false,
                     val isOrderDescriptionPanelShown: Boolean = false,
                     val isFoodQuantityPanelShown: Boolean,
                     val foodForQuantityPanel: Food,
                     val isSpecPanelShown: Boolean = false,
                     val specPanelFood: Food? = null,
                     val specPanelOverwrite: Boolean = false,
                     val specPanelPrefillSpec: String? = null,
                     val specPanelPrefillFlavors: List<String> = emptyList(),
                     val specPanelPrefillQuantity: Int = 1,
                     val specPanelPrefillDescriptionIds: List<Int> = emptyList(),
                     val returnFoodForQuantityPanelByOrderDetail: OrderDetail,
                     val checkoutMode: Int,
                     val activeOrderIndex: Int,
                     val isReturnOrderConfirmDialogShown: Boolean = false,
                     val isChangTableConfirmDialogShown: Boolean = false,
                     val isReturnFoodQuantityPanelShown: Boolean,
                     val isChangingTablesPanelShown: Boolean = false,
                     val isConfirmClearAdditionalDialogShown: Boolean = false,
                     val pendingOrderIndex: Int,
                     val isBatchLocked: Boolean = false,
                     val foodKeyword: String = "",
                     val isFoodActionSheetShown: Boolean = false,
                     val foodActionSheetForDetail: OrderDetail? = null,
                     val isTransferFoodQuantityPanelShown: Boolean = false,
                     val transferPendingDetail: OrderDetail? = null,
                     val transferQuantity: Int = 0,
                     val transferWeight: Float = 0.0F,
                     val transferNotifyKitchen: Boolean = true,
                     val isTransferTargetPanelShown: Boolean = false,
                     /** 催菜中的菜品；null = 无 */
                     val urgingOrderDetail: OrderDetail? = null,
                     /** 菜品数量角标显示（未选中订单时） */
                     val isQuantityIndicatorShown: Boolean = true,

                     /** 核销面板开关 */
                     val isVoucherPanelShown: Boolean = false,
                     /** 用户当前输入的核销码 */
                     val voucherCodeInput: String = "",
                     /** 验券进行中 */
                     val voucherVerifying: Boolean = false,
                     /** 验券错误信息；null = 无错误 */
                     val voucherError: String? = null,
                     /** 验券成功后返回的凭证详情；null = 尚未验券 */
                     val voucherCert: VoucherCertificate? = null,
                     /** 手动选规格的选中下标。-1 = 未选 */
                     val voucherSelectedOptionIndex: Int = -1,
                     /** 核销确认中 */
                     val voucherRedeeming: Boolean = false,
                     /** 手动选单品：foodId → 数量 */
                     val voucherManualCounts: Map<Int, Int> = emptyMap(),
                     /** 手动选单品：搜索关键字 */
                     val voucherManualKeyword: String = "",
                     /** 核销面额表 */
                     val voucherFaceValues: Map<String, Float> = emptyMap()) : BaseContract.UiState {
        companion object {
            /**
             * Supplies every parameter that has no default, plus some that repeat their defaults.
             * Fields it omits keep their constructor defaults. For example, transferNotifyKitchen
             * starts true, specPanelPrefillQuantity starts at 1, and all voucher fields start
             * empty, -1 or false. The screen starts in bar checkout mode, with the active category
             * at 0 but no active order (-1).
             */
            fun initial(): State {
                return State(isLoading = false,
                             isError = false,
                             isFoodsShown = false,
                             categories = listOf(),
                             orders = listOf(),
                             activeCategoryIndex = 0,
                             foods = listOf(),
                             orderFoods = listOf(),
                             orderGiftFoods = listOf(),
                             orderSpecFoods = listOf(),
                             additionalOrderFoods = listOf(),
                             additionalOrderGiftFoods = listOf(),
                             orderFoodCount = 0,
                             pendingFoodIndex = -1,
                             pendingAdditionalFoodIndex = -1,
                             orderDescriptions = listOf(),
                             foodDescriptions = listOf(),
                             activeDescriptionIds = listOf(),
                             table = Table.initial(),
                             orderPrice = 0.0F,
                             isClearDialogShown = false,
                             isOrderDescriptionPanelShown = false,
                             isFoodQuantityPanelShown = false,
                             foodForQuantityPanel = Food.empty(),
                             isSpecPanelShown = false,
                             specPanelFood = null,
                             returnFoodForQuantityPanelByOrderDetail = OrderDetail.empty(),
                             checkoutMode = MerchantCheckoutMode.BAR_MODE.status,
                             activeOrderIndex = -1,
                             isReturnOrderConfirmDialogShown = false,
                             isChangTableConfirmDialogShown = false,
                             isReturnFoodQuantityPanelShown = false,
                             isChangingTablesPanelShown = false,
                             pendingOrderIndex = -1,
                             foodKeyword = "")
            }
        }
    }

    /**
     * Every user action and load request the screen can send. Data objects carry no payload and
     * are singletons, so any two sends of, say, LoadOrders are equal. Data classes carry only what
     * State cannot already supply.
     */
    sealed class Intent : BaseContract.Intent {

        data object ShowFoods : Intent()
        data object HideFoods : Intent()

        /**
         * Carries a raw position with no bounds check at this level. In the initial state the
         * matching activeCategoryIndex is 0.
         */
        data class ToggleFoodCategory(val index: Int) : Intent()

        data object OnCheckoutBtnClick : Intent()
        data object OnMakeOrderBtnClick : Intent()

        /**
         * Carries a raw position. The initial activeOrderIndex is -1, so no order starts selected.
         */
        data class ToggleOrder(val index: Int) : Intent()

        data object OnChangingTablesBtnClick : Intent()
        data object OnBarOrderBtnClick : Intent()

        data object ShowClearDialog : Intent()
        data object DismissClearOrderDialog : Intent()
        data object OnClearOrderConfirm : Intent()

        data object OnOrderDescriptionBtnClick : Intent()
        data object DismissOrderDescriptionPanel : Intent()
        /**
         * Carries the complete chosen list rather than a change, matching the type of
         * State.orderDescriptions, so a confirm can replace the list outright.
         */
        data class OnOrderDescriptionPanelConfirm(val descriptions: List<SimpleData>) : Intent()

        data class SearchFood(val keyword: String) : Intent()
        data class OnFoodClick(val index: Int) : Intent()
        data class OnFoodLongClick(val index: Int) : Intent()
        data class OnFoodRowClick(val index: Int) : Intent()
        data object DismissFoodActionSheet : Intent()

        data class OnReturnOrderFood(val index: Int) : Intent()
        data class OnDeleteOrderFood(val index: Int) : Intent()

        // 转台面板
        data object OnChangingTablesPanelConfirm : Intent()
        data object DismissChangingTablesPanel : Intent()

        data class OnShowQuantityPanel(val food: Food) : Intent()
        /**
         * The flag has the same meaning as State.transferNotifyKitchen, whose default is true.
         */
        data class OnTransferFoodAction(val notifyKitchen: Boolean) : Intent()
        /**
         * Carries a whole OrderDetail, the same type held in State.transferPendingDetail, rather
         * than an index.
         */
        data class OnTransferQuantityPanelConfirm(val orderDetail: OrderDetail) : Intent()
        data object DismissTransferFoodQuantityPanel : Intent()
        data object OnTransferTargetConfirm : Intent()
        data object DismissTransferTargetPanel : Intent()
        data class OnFoodQuantityPanelConfirm(val food: Food) : Intent()

        data class OnEditOrderFood(val index: Int) : Intent()
        data class OnDeleteAdditionalOrderFood(val index: Int) : Intent()
        data class OnEditAdditionalOrderFood(val index: Int) : Intent()
        data class OnUrgeOrderFood(val index: Int) : Intent()
        data object DismissFoodQuantityPanel : Intent()

        /**
         * overwrite and originalFood travel with the result, so a confirm does not depend on
         * specPanelOverwrite and specPanelFood still being set when it is handled.
         */
        data class OnSpecPanelConfirm(
            val result: SpecSelectResult,
            val overwrite: Boolean,
            val originalFood: Food,
        ) : Intent()

        /**
         * 规格面板赠菜按钮
         */
        data class OnSpecPanelSendGift(
            val result: SpecSelectResult,
            val originalFood: Food,
        ) : Intent()
        data object DismissSpecPanel : Intent()
        // 数量面板"赠菜"
        data class OnFoodQuantityPanelSendGift(val food: Food) : Intent()
        /**
         * Takes an index of its own, separate from OnDeleteOrderFood, because gift foods live in
         * their own list, orderGiftFoods.
         */
        data class OnDeleteOrderGiftFood(val index: Int) : Intent()

        data object OnReturnOrder : Intent()
        data object OnReturnOrderConfirm : Intent()
        data object DismissReturnOrderConfirmDialog : Intent()
        /**
         * Carries the OrderDetail chosen in the return panel, the same type as
         * State.returnFoodForQuantityPanelByOrderDetail, whose idle value is OrderDetail.empty().
         */
        data class OnReturnFoodQuantityPanelConfirm(val orderDetail: OrderDetail) : Intent()
        data object DismissReturnFoodQuantityPanel : Intent()

        /**
         * The Load intents carry no parameters, so each load relies on what the screen already
         * knows, such as its table.
         */
        data object LoadOrders : Intent()
        data object LoadFoodsWithCategory : Intent()
        data object LoadFoodDescriptions : Intent()
        data object LoadTable : Intent()
        data object LoadCheckoutMode : Intent()

        data object OnAddFoodBtnClick : Intent()

        data object Back : Intent()

        data object DismissChangTableConfirmDialog : Intent()
        data object OnChangTableConfirmDialogConfirm : Intent()

        // 消费商品清空按钮
        data object OnConfirmClearAdditional : Intent()
        data object DismissConfirmClearAdditionalDialog : Intent()

        // ── 核销 ──────────────────────────────────────────────────
        /** 核销入口点击 */
        data object OnVoucherRedeemEntryClick : Intent()
        data object DismissVoucherPanel : Intent()
        /** 重新扫码 */
        data object OnVoucherRescanClick : Intent()
        /**
         * Carries the full current text, which maps onto State.voucherCodeInput as a plain string;
         * verification is a separate intent, OnVoucherVerifyClick.
         */
        data class OnVoucherCodeChange(val code: String) : Intent()
        data object OnVoucherVerifyClick : Intent()
        /**
         * Position of the chosen option. In State, -1 at voucherSelectedOptionIndex means no
         * option is picked yet.
         */
        data class OnVoucherOptionSelect(val index: Int) : Intent()
        /** 手动选单品：数量增减（delta 可为负） */
        data class OnVoucherManualFoodChange(val foodId: Int, val delta: Int) : Intent()
        /**
         * The keyword is kept apart from foodKeyword in State (voucherManualKeyword), so searching
         * inside the voucher panel and searching the main food list do not disturb each other.
         */
        data class OnVoucherManualSearch(val keyword: String) : Intent()
        /**
         * Carries nothing. A confirm depends on State already holding voucherCert, plus either a
         * chosen option index other than -1 or entries in voucherManualCounts, keyed by food id
         * with counts as values.
         */
        data object OnVoucherRedeemConfirm : Intent()
    }

    /**
     * Events meant to be handled once, such as messages, kept out of State so that redrawing from
     * a State never repeats them.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Wraps the Throwable itself rather than a message, leaving how it is shown to the
         * receiver.
         */
        data class ShowError(val error: Throwable) : SideEffect()
        data class ShowToast(val message: String) : SideEffect()
        /** 请求界面重新扫码 */
        data object RequestVoucherScan : SideEffect()
        /** 页面跳转 */
        data class NavigateTo(val dest: NavDest) : SideEffect()
    }

    /** 跳转目标 */
    enum class NavDest {
        CHECKOUT,
        BACK
    }
}
