/*
 * Runs the ordering screen for one table. The UI sends OrderFoodContract.Intent values,
 * handleIntents routes each one to a handler, and each handler runs inside intent { }, where it
 * reads state, swaps in a copied State through reduce and reports errors or navigation through
 * postSideEffect. Menu selection keeps three views of the same dishes in step: categories[0] as
 * the full list, the other categories, and the visible foods list. It uses allFoodsIndexes to find
 * where a dish sits in its own category. Work on existing orders goes through OrderRepo, FoodRepo
 * and VoucherRepo flows, and table and order choices are shared with other panels through
 * DataHolder.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Point
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.CheckoutOrder
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import cn.com.garmerio.psr_bar.data.Order
import cn.com.garmerio.psr_bar.data.OrderDetail
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table
import cn.com.garmerio.psr_bar.data.TransferFoodRequest
import cn.com.garmerio.psr_bar.data.VoucherCertificate
import cn.com.garmerio.psr_bar.data.VoucherComboOption
import cn.com.garmerio.psr_bar.data.VoucherComboProduct
import cn.com.garmerio.psr_bar.data.VoucherRedeemRequest
import cn.com.garmerio.psr_bar.network.repo.FoodRepo
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.network.repo.VoucherRepo
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult
import cn.com.garmerio.psr_bar.utils.DataHolder
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * The three fields below live outside State, so reduce never resets them and they last as
 * long as the view model does.
 */
class OrderFoodViewModel : BaseViewModel<OrderFoodContract.State, OrderFoodContract.Intent, OrderFoodContract.SideEffect>() {

    /**
     * Set to true just before an order request is sent and set back to false in both the catch and
     * the collect of that flow. The add-food and order button handlers return early while it is
     * true, so a quick second tap cannot send a second request.
     */
    internal var isSubmitting = false
    // 长按后置位，紧随其后的一次点击会被忽略
    internal var longClickLock = false
    // categories[0] 中每个菜品在 categories 中的坐标 (x: 分类下标, y: 该分类 foods 下标)
    internal var allFoodsIndexes = listOf<Point>()

    override fun initialState(): OrderFoodContract.State = OrderFoodContract.State.initial()

    /**
     * Each branch starts a handler and returns its Job. This when is an expression body with no
     * else, so it must cover every Intent subtype, and a new subtype needs a branch here before
     * the code compiles.
     */
    override fun handleIntents(intent: OrderFoodContract.Intent): Job = when (intent) {
        is OrderFoodContract.Intent.Back -> onBack()
        is OrderFoodContract.Intent.LoadTable -> loadTable()
        is OrderFoodContract.Intent.ToggleFoodCategory -> toggleFoodCategory(intent.index)
        is OrderFoodContract.Intent.OnFoodClick -> onFoodClick(intent.index)
        is OrderFoodContract.Intent.OnFoodLongClick -> onFoodLongClick(intent.index)
        is OrderFoodContract.Intent.LoadFoodsWithCategory -> loadFoodsWithCategory()
        is OrderFoodContract.Intent.SearchFood -> searchFood(intent.keyword)
        is OrderFoodContract.Intent.LoadOrders -> loadOrders()
        // LoadFoodDescriptions and DismissSpecPanel are matched by equality instead of with is.
        // For a sealed Intent, that counts toward exhaustiveness only when the subtype is an
        // object.
        OrderFoodContract.Intent.LoadFoodDescriptions -> loadFoodDescriptions()
        is OrderFoodContract.Intent.ShowFoods -> toggleFoodsShowingStatus(true)
        is OrderFoodContract.Intent.HideFoods -> toggleFoodsShowingStatus(false)
        is OrderFoodContract.Intent.DismissClearOrderDialog -> dismissClearOrderDialog()
        is OrderFoodContract.Intent.OnClearOrderConfirm -> clearOrder()
        is OrderFoodContract.Intent.ShowClearDialog -> showClearDialog()
        is OrderFoodContract.Intent.OnOrderDescriptionBtnClick -> onOrderDescriptionBtnClick()
        is OrderFoodContract.Intent.DismissOrderDescriptionPanel -> dismissOrderDescriptionPanel()
        is OrderFoodContract.Intent.OnOrderDescriptionPanelConfirm -> onOrderDescriptionPanelConfirm(intent.descriptions)
        is OrderFoodContract.Intent.OnMakeOrderBtnClick -> onMakeOrderBtnClick()
        is OrderFoodContract.Intent.OnCheckoutBtnClick -> onCheckoutBtnClick()
        is OrderFoodContract.Intent.OnBarOrderBtnClick -> onBarOrderBtnClick()
        is OrderFoodContract.Intent.OnShowQuantityPanel -> showQuantityPanel(intent.food)
        OrderFoodContract.Intent.DismissSpecPanel -> dismissSpecPanel()
        is OrderFoodContract.Intent.OnSpecPanelConfirm -> onSpecPanelConfirm(intent.result, intent.overwrite, intent.originalFood)
        is OrderFoodContract.Intent.OnSpecPanelSendGift -> onSpecPanelSendGift(intent.result, intent.originalFood)
        is OrderFoodContract.Intent.DismissFoodQuantityPanel -> dismissFoodQuantityPanel()
        is OrderFoodContract.Intent.OnFoodQuantityPanelConfirm -> onFoodQuantityPanelConfirm(intent.food)
        is OrderFoodContract.Intent.OnFoodQuantityPanelSendGift -> sendFoodQuantityPanelSendGiftIntent(intent.food)
        is OrderFoodContract.Intent.LoadCheckoutMode -> loadCheckoutMode()
        is OrderFoodContract.Intent.OnEditOrderFood -> onEditOrderFood(intent.index)
        is OrderFoodContract.Intent.OnDeleteOrderFood -> onDeleteOrderFood(intent.index)
        is OrderFoodContract.Intent.OnDeleteOrderGiftFood -> onDeleteOrderGiftFood(intent.index)
        is OrderFoodContract.Intent.OnEditAdditionalOrderFood -> onEditAdditionalOrderFood(intent.index)
        is OrderFoodContract.Intent.OnDeleteAdditionalOrderFood -> onDeleteAdditionalOrderFood(intent.index)
        is OrderFoodContract.Intent.ToggleOrder -> toggleOrder(intent.index)
        // 退菜 / 催菜
        is OrderFoodContract.Intent.OnReturnOrderFood -> onReturnOrderFood(intent.index)
        is OrderFoodContract.Intent.OnUrgeOrderFood -> onUrgeOrderFood(intent.index)
        is OrderFoodContract.Intent.OnReturnOrder -> showReturnOrderConfirmDialog()
        is OrderFoodContract.Intent.OnReturnOrderConfirm -> onReturnOrder()
        is OrderFoodContract.Intent.DismissReturnOrderConfirmDialog -> dismissReturnOrderConfirmDialog()
        is OrderFoodContract.Intent.DismissReturnFoodQuantityPanel -> dismissReturnFoodQuantityPanel()
        is OrderFoodContract.Intent.OnFoodRowClick -> onFoodRowClick(intent.index)
        is OrderFoodContract.Intent.DismissFoodActionSheet -> dismissFoodActionSheet()
        is OrderFoodContract.Intent.OnTransferFoodAction -> onTransferFoodAction(intent.notifyKitchen)
        is OrderFoodContract.Intent.OnTransferQuantityPanelConfirm -> onTransferQuantityPanelConfirm(intent.orderDetail)
        is OrderFoodContract.Intent.DismissTransferFoodQuantityPanel -> dismissTransferFoodQuantityPanel()
        is OrderFoodContract.Intent.OnTransferTargetConfirm -> onTransferTargetConfirm()
        is OrderFoodContract.Intent.DismissTransferTargetPanel -> dismissTransferTargetPanel()
        is OrderFoodContract.Intent.OnReturnFoodQuantityPanelConfirm -> onReturnFoodQuantityPanelConfirm(intent.orderDetail)
        is OrderFoodContract.Intent.OnChangingTablesBtnClick -> showChangingTablesPanel()
        is OrderFoodContract.Intent.DismissChangingTablesPanel -> dismissChangingTablesPanel()
        is OrderFoodContract.Intent.OnChangingTablesPanelConfirm -> onChangingTablesPanelConfirm()
        is OrderFoodContract.Intent.DismissChangTableConfirmDialog -> dismissChangTableConfirmDialog()
        is OrderFoodContract.Intent.OnChangTableConfirmDialogConfirm -> onChangTableConfirmDialogConfirm()
        // 确认清空待加菜列表
        is OrderFoodContract.Intent.OnConfirmClearAdditional -> onConfirmClearAdditional()
        // 取消清空待加菜列表
        is OrderFoodContract.Intent.DismissConfirmClearAdditionalDialog -> dismissConfirmClearAdditionalDialog()
        is OrderFoodContract.Intent.OnAddFoodBtnClick -> onAddFoodBtnClick()
        // 代金券核销
        is OrderFoodContract.Intent.OnVoucherRedeemEntryClick -> showVoucherPanel()
        is OrderFoodContract.Intent.DismissVoucherPanel -> dismissVoucherPanel()
        is OrderFoodContract.Intent.OnVoucherCodeChange -> onVoucherCodeChange(intent.code)
        is OrderFoodContract.Intent.OnVoucherVerifyClick -> verifyVoucher()
        is OrderFoodContract.Intent.OnVoucherRescanClick -> onVoucherRescan()
        is OrderFoodContract.Intent.OnVoucherOptionSelect -> onVoucherOptionSelect(intent.index)
        is OrderFoodContract.Intent.OnVoucherRedeemConfirm -> redeemVoucher()
        is OrderFoodContract.Intent.OnVoucherManualFoodChange -> onVoucherManualFoodChange(intent.foodId, intent.delta)
        is OrderFoodContract.Intent.OnVoucherManualSearch -> onVoucherManualSearch(intent.keyword)
    }

    /** 加菜：把待加菜列表提交到当前选中的订单 */
    fun onAddFoodBtnClick(): Job = intent {
        // The guard comes first, so a second tap while an add-food request is running returns
        // without touching state.
        if (isSubmitting) {
            LogUtils.w("正在加菜中，请勿重复点击")
            return@intent
        }
        // There is nothing to send when both pending lists are empty. Returning here also leaves
        // isSubmitting false.
        if (state.additionalOrderFoods.isEmpty() && state.additionalOrderGiftFoods.isEmpty()) {
            return@intent
        }
        // From here on, isSubmitting stays true until the flow below either fails or emits.
        isSubmitting = true

        // Each pending Food becomes an OrderRequestFood with its quantity, weight, description ids
        // and chosen spec and flavor texts. Every description must have a non-null id, or the !!
        // throws.
        val foods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
        val giftFoods = mutableListOf<MakeOrderRequest.OrderRequestFood>()

        state.additionalOrderFoods.forEach { f ->
            foods += MakeOrderRequest.OrderRequestFood(f.id, f.quantity, f.weight, f.descriptions.map { it.id!! }, f.selected_spec_zh, f.selected_spec_ug, f.selected_flavors_zh, f.selected_flavors_ug)
        }
        // Gift dishes are converted the same way but are sent in giftFoods, apart from the paid
        // dishes.
        state.additionalOrderGiftFoods.forEach { f ->
            giftFoods += MakeOrderRequest.OrderRequestFood(f.id, f.quantity, f.weight, f.descriptions.map { it.id!! }, f.selected_spec_zh, f.selected_spec_ug, f.selected_flavors_zh, f.selected_flavors_ug)
        }

        // The table id must be non-null. Order-level descriptions are always sent as an empty list
        // on this path.
        val request = MakeOrderRequest(
            table_id = state.table.id!!,
            descriptions = emptyList(),
            foods = foods,
            gift_foods = giftFoods
        )

        // This indexes orders directly, so activeOrderIndex must point at an existing order. With
        // -1 the lookup throws instead of returning.
        OrderRepo.addFood(state.orders[state.activeOrderIndex].order.id!!, request)
            .onStart {
                // Loading is set in onStart, before the request produces any value.
                reduce {
                    state.copy(isLoading = true)
                }
            }
            .catch {
                reduce {
                    state.copy(isLoading = false)
                }
                // Clearing the flag in catch lets the user try again after a failed request.
                isSubmitting = false
                postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
                LogUtils.e("加菜失败 ${it.message}")
            }
            // On success loading ends, the pending lists are emptied and the order list is reloaded.
            .collect(AddFoodCollector(this@OrderFoodViewModel, this))
    }

    // ---- 代金券核销 ----
    private fun showVoucherPanel(): Job = intent {
        reduce {
            // Opening the panel always starts from a blank voucher: no certificate, an empty code,
            // no selected option (-1), no error and no manual counts. Nothing from a previous
            // voucher carries into the next one.
            state.copy(isVoucherPanelShown = true, voucherCert = null, voucherCodeInput = "", voucherSelectedOptionIndex = -1, voucherError = null, voucherManualCounts = emptyMap())
        }
    }

    private fun dismissVoucherPanel(): Job = intent {
        // Closing is ignored while a redemption request is running, so the panel stays open until
        // that request settles.
        if (state.voucherRedeeming) return@intent
        reduce { state.copy(isVoucherPanelShown = false) }
    }

    private fun onVoucherCodeChange(code: String): Job = intent {
        // Any new input clears the previous error.
        reduce { state.copy(voucherCodeInput = code, voucherError = null) }
    }

    private fun onVoucherRescan(): Job = intent {
        // The panel drops the certificate and its choices (OrderFoodViewModelOnVoucherRescan.kt); the scan itself
        // happens outside the view model, which only asks the screen for one through RequestVoucherScan.
        this.onVoucherRescan()
        postSideEffect(OrderFoodContract.SideEffect.RequestVoucherScan)
    }

    private fun onVoucherOptionSelect(index: Int): Job = intent {
        // The index is stored without a range check. redeemVoucher checks it against cert.options
        // when there is more than one option.
        reduce { state.copy(voucherSelectedOptionIndex = index) }
    }

    private fun onVoucherManualSearch(keyword: String): Job = intent {
        // Only the search text is stored; no filtering is done in this method.
        reduce { state.copy(voucherManualKeyword = keyword) }
    }

    // POST voucher/douyin/verify through VerifyVoucher.kt.
    private fun verifyVoucher(): Job = intent { this.verifyVoucher() }

    private fun onVoucherManualFoodChange(foodId: Int, delta: Int): Job = intent {
        // 手工配单：单个菜品数量增减，不超过各套餐可用配额之和
        var maxQuota = 0
        // The cap is the sum, over every option of the certificate, of itemAllowedTotal for each
        // item with this foodId. With no certificate the cap stays 0.
        state.voucherCert?.options?.forEach { opt ->
            opt.products.forEach { item ->
                if (item.food_id == foodId) {
                    maxQuota += itemAllowedTotal(opt, item)
                }
            }
        }
        val current = state.voucherManualCounts[foodId] ?: 0
        // Example: current 2 with delta +3 and a cap of 4 gives 4, and delta -5 gives 0. A cap of
        // 0 forces every value to 0.
        val next = (current + delta).coerceIn(0, maxQuota)

        // An unchanged value skips reduce, for example pressing plus when the count is already at
        // the cap.
        if (next == current) return@intent

        val newMap = state.voucherManualCounts.toMutableMap()
        // Zero counts are removed rather than stored. That way, voucherManualCounts.isNotEmpty()
        // in redeemVoucher means at least one dish was picked by hand.
        if (next == 0) {
            newMap.remove(foodId)
        } else {
            newMap[foodId] = next
        }
        reduce { state.copy(voucherManualCounts = newMap) }
    }

    private fun redeemVoucher(): Job = intent {
        // A verified certificate is required, and the running-request check stops a repeated tap
        // from starting a second redemption.
        val cert = state.voucherCert ?: return@intent
        if (state.voucherRedeeming) return@intent

        // Direct redemption applies when the certificate is already mapped or the user picked
        // dishes by hand. Otherwise the voucher is tied to an existing order.
        val isManualMode = state.voucherManualCounts.isNotEmpty()
        val isDirectRedeem = cert.mapped || isManualMode

        val activeOrder = state.orders.getOrNull(state.activeOrderIndex)

        // An option choice is required only when there are two or more options; with a single
        // option the index may still be -1.
        if (cert.options.size > 1) {
            val idx = state.voucherSelectedOptionIndex
            if (idx !in cert.options.indices) {
                postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("请先选择套餐内容")))
                return@intent
            }
        }

        // Only the order-bound path needs an active order; a direct redemption may run with none.
        if (!isDirectRedeem && activeOrder == null) {
            postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("代金券需先开台点菜后再核销")))
            return@intent
        }

        // Setting voucherRedeeming before the request blocks dismissVoucherPanel and repeated
        // redeem calls until catch or collect clears it.
        reduce { state.copy(voucherRedeeming = true) }

        // The code from the certificate is used first; if it is blank, the trimmed text the user
        // typed is used instead.
        val code = cert.voucher_code.takeUnless { it.isBlank() } ?: state.voucherCodeInput.trim()
        // Without an active order, the order id is sent as 0 and the order number as an empty
        // string. The last argument is true only on the order-bound path.
        VoucherRepo.redeemDouyinVoucher(
            VoucherRedeemRequest(
                code,
                activeOrder?.order?.id ?: 0,
                activeOrder?.order?.order_no ?: "",
                !isDirectRedeem
            )
        )
            .catch { e ->
                reduce { state.copy(voucherRedeeming = false) }
                postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("核销失败：${e.message}")))
            }
            // A direct redemption then orders the voucher's dishes (autoOrderVoucherFoods); a
            // refused one leaves the panel open with its error.
            .collect(RedeemVoucherSuccessHandler(isDirectRedeem, this@OrderFoodViewModel, cert, code, this))
    }

    /**
     * 单品在该套餐选项中的可用数量
     */
    private fun itemAllowedTotal(option: VoucherComboOption, item: VoucherComboProduct): Int = item.quantity

    /**
     * Orders the voucher's dishes after a direct redemption (AutoOrderVoucherFoods.kt).
     */
    internal fun autoOrderVoucherFoods(cert: VoucherCertificate, code: String): Job = intent {
        autoOrderVoucherFoods(cert, code, this@OrderFoodViewModel)
    }

    private fun onConfirmClearAdditional(): Job = intent {
        // Runs after the user agrees to drop the pending additions. The selection moves to the
        // order kept in pendingOrderIndex, which is then reset to -1.
        val pendingOrderIndex = state.pendingOrderIndex
        reduce {
            state.copy(
                orderDescriptions = emptyList(),
                additionalOrderFoods = emptyList(),
                additionalOrderGiftFoods = emptyList(),
                isConfirmClearAdditionalDialogShown = false,
                pendingOrderIndex = -1
            )
        }
        // The dropped foods' counts go back to 0 in the menu, as after an addition is sent.
        this.clearOrder()
        selectOrder(pendingOrderIndex)
    }

    private fun dismissConfirmClearAdditionalDialog(): Job = intent {
        reduce { state.copy(isConfirmClearAdditionalDialogShown = false) }
    }

    private fun onChangTableConfirmDialogConfirm(): Job = intent {
        // The confirm dialog and the table panel both close before any of the checks below, so a
        // failed check still leaves them closed.
        reduce { state.copy(isChangTableConfirmDialogShown = false, isChangingTablesPanelShown = false) }

        // A valid active order is recorded in DataHolder as the source. If the index is out of
        // range, the source stored earlier, for example by showChangingTablesPanel, is used
        // instead.
        val originalOrder = if (state.activeOrderIndex >= 0 && state.activeOrderIndex < state.orders.size) {
            val order = state.orders[state.activeOrderIndex]
            DataHolder.originalSelectedOrder = order
            DataHolder.originalSelectedOrderIndex = state.activeOrderIndex
            order
        } else {
            DataHolder.originalSelectedOrder
        }

        if (originalOrder == null) {
            LogUtils.w("未选择有效订单---selectedOriginalOrder")
            return@intent
        }

        // The target index and target order are read from DataHolder; in this class they are only
        // reset, in showChangingTablesPanel.
        val targetOrderIndex = DataHolder.targetSelectedOrderIndex
        // 目标订单下标为 -1 时是换台，否则是转到目标订单
        if (targetOrderIndex != -1) {
            val selectedTargetOrder = DataHolder.targetSelectedOrder

            if (selectedTargetOrder == null) {
                LogUtils.w("未选择有效订单---selectedTargetOrder")
                return@intent
            }

            val origin = DataHolder.table

            // Both the source order's table and the table in DataHolder are listed for refresh. A
            // null DataHolder table adds nothing.
            DataHolder.tableIDsForUpdate = buildList {
                add(originalOrder.order.table_id!!)
                origin?.id?.let { add(it) }
            }

            sendChangeOrderToOrderRequest(
                originalOrder.order.id!!,
                selectedTargetOrder.order.id!!,
            )
            return@intent
        }

        // For a table change, the destination is DataHolder.table; null means no table was chosen.
        val selectedTargetTable = DataHolder.table
        if (selectedTargetTable == null) {
            LogUtils.w("桌台数据为空")
            return@intent
        }

        // Moving to the same table is refused with an error. Otherwise both table ids are queued
        // for refresh before the request.
        if (selectedTargetTable.id != state.table.id) {
            DataHolder.tableIDsForUpdate = listOf(state.table.id!!, selectedTargetTable.id!!)

            sendChangeTableRequest(
                originalOrder.order.id!!,
                selectedTargetTable.id!!,
            )
            return@intent
        }

        postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("该订单已在本桌，无需换台")))
    }

    /** 换台 (ChangeTableRequestIntent.kt); merging into another order is SendChangeOrderToOrderRequestIntent.kt. */
    private fun sendChangeTableRequest(
        orderId: Int,
        tableId: Int,
    ): Job = intent {
        reduce { state.copy(isChangTableConfirmDialogShown = false) }
        ChangeTableRequestIntent(orderId, tableId, this@OrderFoodViewModel)(this)
    }

    private fun dismissChangTableConfirmDialog(): Job = intent {
        reduce { state.copy(isChangTableConfirmDialogShown = false) }
    }

    private fun onChangingTablesPanelConfirm(): Job = intent {
        // Only opens the confirm dialog; the move itself waits for
        // onChangTableConfirmDialogConfirm.
        reduce { state.copy(isChangTableConfirmDialogShown = true) }
    }

    private fun dismissChangingTablesPanel(): Job = intent {
        reduce { state.copy(isChangingTablesPanelShown = false) }
        // Cancelling puts DataHolder.table back to this screen's table, so a table tapped in the
        // panel does not stay as the shared choice.
        resetDataHolderTableForPanel(state.table)
    }

    private fun onReturnFoodQuantityPanelConfirm(orderDetail: OrderDetail): Job = intent {
        // Returns silently when no order is active. The quantity and weight sent come from the
        // detail the panel passes in, not from the original row.
        val order = state.orders.getOrNull(state.activeOrderIndex)?.order ?: return@intent
        sendReturnFoodRequest(
            orderDetail.id!!,
            order.table_id!!,
            order.id!!,
            orderDetail.food_id,
            orderDetail.food_quantity,
            orderDetail.food_weight
        )
    }

    private fun dismissReturnFoodQuantityPanel(): Job = intent {
        reduce { state.copy(isReturnFoodQuantityPanelShown = false) }
    }

    private fun onFoodRowClick(index: Int): Job = intent {
        // Both lookups are bounds-safe, so a stale row index does nothing.
        val detail = state.orders.getOrNull(state.activeOrderIndex)?.details?.getOrNull(index) ?: return@intent
        reduce { state.copy(isFoodActionSheetShown = true, foodActionSheetForDetail = detail) }
    }

    private fun dismissFoodActionSheet(): Job = intent {
        reduce { state.copy(isFoodActionSheetShown = false, foodActionSheetForDetail = null) }
    }

    private fun onTransferFoodAction(notifyKitchen: Boolean): Job = intent {
        val detail = state.foodActionSheetForDetail ?: return@intent
        // Details with source_type 2 cannot be transferred; they are rejected with an error before
        // any state changes.
        if (detail.source_type == 2) {
            postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("团购已付菜不可转菜")))
            return@intent
        }

        // The action sheet is closed and the kitchen flag is stored before branching, so both
        // paths carry that flag into the later request.
        reduce {
            state.copy(
                isFoodActionSheetShown = false,
                foodActionSheetForDetail = null,
                transferNotifyKitchen = notifyKitchen
            )
        }

        // A single, non-particlable portion has nothing to split, so its whole quantity and weight
        // go straight to target selection and the quantity panel is skipped. For example, quantity
        // 1 moves 1, while quantity 3 opens the panel.
        if (!detail.food_is_particlable && detail.food_quantity <= 1) {
            // 只有一份时跳过数量面板，直接选择转入目标
            resetDataHolderTableForPanel(state.table)
            markOriginalOrderForTransfer(state.orders.getOrNull(state.activeOrderIndex), state.activeOrderIndex)
            reduce {
                state.copy(
                    transferPendingDetail = detail,
                    transferQuantity = detail.food_quantity,
                    transferWeight = detail.food_weight,
                    isTransferTargetPanelShown = true
                )
            }
        } else {
            // Otherwise the quantity panel decides how much to move and reports back through
            // onTransferQuantityPanelConfirm.
            reduce {
                state.copy(
                    isTransferFoodQuantityPanelShown = true,
                    transferPendingDetail = detail
                )
            }
        }
    }

    private fun onTransferQuantityPanelConfirm(orderDetail: OrderDetail): Job = intent {
        // DataHolder gets this table and the source order before the target panel opens, the same
        // as on the single-portion path.
        resetDataHolderTableForPanel(state.table)
        markOriginalOrderForTransfer(state.orders.getOrNull(state.activeOrderIndex), state.activeOrderIndex)
        reduce {
            state.copy(
                isTransferFoodQuantityPanelShown = false,
                transferQuantity = orderDetail.food_quantity,
                transferWeight = orderDetail.food_weight,
                isTransferTargetPanelShown = true
            )
        }
    }

    private fun dismissTransferFoodQuantityPanel(): Job = intent {
        reduce { state.copy(isTransferFoodQuantityPanelShown = false) }
    }

    private fun dismissTransferTargetPanel(): Job = intent {
        // Dropping the pending detail makes any later onTransferTargetConfirm return early.
        reduce { state.copy(transferPendingDetail = null, isTransferTargetPanelShown = false) }
        resetDataHolderTableForPanel(state.table)
    }

    /**
     * Writes the table into DataHolder only when its id is neither null nor 0. A table without a
     * real id never replaces the one stored there.
     */
    internal fun resetDataHolderTableForPanel(table: Table) {
        val id = table.id
        if (id != null && id != 0) {
            DataHolder.table = table
        }
    }

    /**
     * A null order is ignored and leaves the previous source in DataHolder.
     */
    private fun markOriginalOrderForTransfer(order: Order.WithDetails?, index: Int) {
        if (order == null) {
            return
        }
        DataHolder.originalSelectedOrder = order
        DataHolder.originalSelectedOrderIndex = index
    }

    private fun onTransferTargetConfirm(): Job = intent {
        // Needs an active order with an id and a pending detail; if either is missing, it returns
        // without a message.
        val activeOrder = state.orders.getOrNull(state.activeOrderIndex) ?: return@intent
        val pendingDetail = state.transferPendingDetail ?: return@intent
        val orderId = activeOrder.order.id ?: return@intent
        val sourceTableId = activeOrder.order.table_id
        val targetOrder = DataHolder.targetSelectedOrder
        val targetTable = DataHolder.table
        // A target order takes precedence: the table id is sent only when no target order is set,
        // so at most one target reaches the request.
        if (targetOrder == null && targetTable == null) {
            return@intent
        }
        // Moving a dish into the order it already belongs to is refused.
        if (targetOrder?.order?.id == orderId) {
            postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("没有必要转给当前订单自己")))
            return@intent
        }

        val request = TransferFoodRequest(
            orderId,
            pendingDetail.id!!,
            pendingDetail.food_id,
            state.transferQuantity,
            state.transferWeight,
            targetOrder?.order?.id,
            if (targetOrder == null && targetTable != null) targetTable.id else null,
            state.transferNotifyKitchen
        )
        // The target panel closes as soon as the request starts. A failure only reports the error
        // and keeps transferPendingDetail.
        OrderRepo.transferFood(request)
            .onStart {
                reduce { state.copy(isTransferTargetPanelShown = false) }
                onTransferTargetStart()
            }
            .catch { onTransferTargetError(it) }
            // A success queues both tables for refresh, resets the transfer and reloads the orders.
            .collect(TransferTargetConfirmCollector(this, this@OrderFoodViewModel, sourceTableId, targetTable))
    }

    private fun showReturnOrderConfirmDialog(): Job = intent {
        reduce { state.copy(isReturnOrderConfirmDialogShown = true) }
    }

    private fun showChangingTablesPanel(): Job = intent {
        // Requires a selected order; without one it only logs, and the panel stays closed.
        if (state.activeOrderIndex < 0 || state.activeOrderIndex >= state.orders.size) {
            LogUtils.w("换台失败：请先选择要转移的订单")
            return@intent
        }

        // 记录原订单，清空目标订单
        DataHolder.originalSelectedOrder = state.orders[state.activeOrderIndex]
        DataHolder.originalSelectedOrderIndex = state.activeOrderIndex
        DataHolder.targetSelectedOrder = null
        DataHolder.targetSelectedOrderIndex = -1

        resetDataHolderTableForPanel(state.table)

        reduce { state.copy(isChangingTablesPanelShown = true) }
    }

    private fun onReturnOrder(): Job = intent {
        reduce { state.copy(isReturnOrderConfirmDialogShown = false) }

        // activeOrderIndex must be valid here; an out-of-range index throws.
        val activeOrder = state.orders[state.activeOrderIndex]
        OrderRepo.returnOrderByOrderId(activeOrder.order.id!!)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { onReturnOrderFailed(this, it) }
            // A success goes back to the main screen with the order's table queued for refresh.
            .collect(OnReturnOrderCollector(this@OrderFoodViewModel, this, activeOrder))
    }

    private fun dismissReturnOrderConfirmDialog(): Job = intent {
        reduce { state.copy(isReturnOrderConfirmDialogShown = false) }
    }

    private fun onUrgeOrderFood(index: Int): Job = intent {
        val detail = state.orders.getOrNull(state.activeOrderIndex)?.details?.getOrNull(index) ?: return@intent
        // Records the detail being urged, then sends the urge (OrderFoodViewModelOnUrgeOrderFood.kt).
        reduce { state.copy(urgingOrderDetail = detail) }
        this.onUrgeOrderFood(index)
    }

    private fun onReturnOrderFood(index: Int): Job = intent {
        val activeOrder = state.orders.getOrNull(state.activeOrderIndex) ?: return@intent
        val detail = activeOrder.details.getOrNull(index) ?: return@intent
        // Uses the same single-portion shortcut as transfer. One non-particlable portion is
        // returned at once; anything else opens the return quantity panel with the detail pending.
        if (!detail.food_is_particlable && detail.food_quantity <= 1) {
            sendReturnFoodRequest(
                detail.id!!,
                activeOrder.order.table_id!!,
                activeOrder.order.id!!,
                detail.food_id,
                detail.food_quantity,
                detail.food_weight
            )
        } else {
            reduce { state.copy(isReturnFoodQuantityPanelShown = true, returnFoodForQuantityPanelByOrderDetail = detail) }
        }
    }

    internal fun sendReturnFoodRequest(orderDetailId: Int, tableId: Int, orderId: Int, foodId: Int, quantity: Int, weight: Float): Job = intent {
        // Closes the return panel and clears the pending detail, then sends the return; a success
        // reloads the orders (SendReturnFoodCollector).
        reduce { state.copy(isReturnFoodQuantityPanelShown = false, returnFoodForQuantityPanelByOrderDetail = OrderDetail.empty()) }
        SendReturnFoodAction(orderDetailId, tableId, foodId, quantity, weight, orderId, this@OrderFoodViewModel)(this)
    }

    private fun toggleOrder(index: Int): Job = intent {
        // Tapping the selected order deselects it, and tapping another one selects that one.
        // Example: with order 2 active, tapping 2 gives -1 and tapping 4 gives 4.
        val newIndex = if (state.activeOrderIndex == index) -1 else index
        // With pending additions, the switch waits for the user to agree to drop them.
        if (state.additionalOrderFoods.isNotEmpty() || state.additionalOrderGiftFoods.isNotEmpty()) {
            reduce { state.copy(pendingOrderIndex = newIndex, isConfirmClearAdditionalDialogShown = true) }
            return@intent
        }
        selectOrder(newIndex)
    }

    /** Selects the order at newIndex, or none for -1. */
    private fun selectOrder(newIndex: Int): Job = intent {
        reduce { state.copy(activeOrderIndex = newIndex) }
        // The quantity indicator shows only while no order is selected.
        if (newIndex == -1) {
            restoreQuantityIndicator()
        } else {
            clearQuantityIndicator()
            loadOrders() // with the picked order's voucher redemptions
        }
    }

    private fun restoreQuantityIndicator(): Job = intent {
        reduce { state.copy(isQuantityIndicatorShown = true) }
    }

    internal fun clearQuantityIndicator(): Job = intent {
        reduce { state.copy(isQuantityIndicatorShown = false) }
    }

    private fun loadFoodDescriptions(): Job = intent {
        with(LoadFoodDescriptionsIntent()) { run() }
    }

    internal fun loadOrders(): Job = intent {
        loadOrdersIntent()
    }

    private fun loadCheckoutMode(): Job = intent {
        with(LoadCheckoutModeIntent()) { run() }
    }

    private fun dismissFoodQuantityPanel(): Job = intent {
        reduce { state.copy(isFoodQuantityPanelShown = false) }
    }

    /** 待加菜列表中某个菜品的数量编辑后保存 */
    private fun editPendingAdditionalFood(food: Food, index: Int): Job = intent {
        // Works on a copy and ignores an out-of-range index. Only quantity, weight and
        // descriptions are taken from the edited Food; the other fields of the pending row stay as
        // they were.
        val additionalOrderFoods = state.additionalOrderFoods.toMutableList()
        if (index !in additionalOrderFoods.indices) return@intent
        additionalOrderFoods[index] = additionalOrderFoods[index].copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions)
        // A menu food's row (the spec rows come after them) takes the new amount in the menu too,
        // where the pending list is rebuilt from on the next tap.
        val menuRows = state.categories[0].foods.count { it.quantity > 0 || it.weight > 0 }
        val id = additionalOrderFoods[index].id
        fun edited(f: Food) = if (index < menuRows && f.id == id) f.copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions) else f
        val categories = state.categories.map { it.copy(foods = it.foods.map(::edited)) }
        reduce { state.copy(additionalOrderFoods = additionalOrderFoods, categories = categories, foods = state.foods.map(::edited)) }
    }

    // 数量面板点「赠送」：未选订单时加入赠菜，选中订单时加入待加赠菜
    private fun sendFoodQuantityPanelSendGiftIntent(food: Food): Job = intent {
        // The panel is closed first, through its own Job, whether or not the gift is added.
        dismissFoodQuantityPanel()

        // With no order selected, the gift goes to the new order; otherwise it goes to the pending
        // additions for the selected order.
        if (state.activeOrderIndex == -1) {
            val giftFoods = state.orderGiftFoods.toMutableList()
            // Gifts are unique by id: an existing row is updated with the new quantity, weight and
            // descriptions instead of a second row being added.
            val giftIndex = giftFoods.indexOfFirst { it.id == food.id }
            if (giftIndex == -1) {
                giftFoods.add(food)
            } else {
                giftFoods[giftIndex] = giftFoods[giftIndex].copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions)
            }
            reduce { state.copy(orderGiftFoods = giftFoods) }
        } else {
            val giftFoods = state.additionalOrderGiftFoods.toMutableList()
            val giftIndex = giftFoods.indexOfFirst { it.id == food.id }
            if (giftIndex == -1) {
                giftFoods.add(food)
            } else {
                giftFoods[giftIndex] = giftFoods[giftIndex].copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions)
            }
            reduce { state.copy(additionalOrderGiftFoods = giftFoods) }
        }
    }

    private fun onFoodQuantityPanelConfirm(food: Food): Job = intent {
        dismissFoodQuantityPanel()

        // A pendingAdditionalFoodIndex other than -1, set by onEditAdditionalOrderFood, means the
        // panel was editing a pending addition. That path skips the menu lists entirely and resets
        // the index.
        if (state.pendingAdditionalFoodIndex != -1) {
            // 待加菜订单中的菜品编辑
            editPendingAdditionalFood(food, state.pendingAdditionalFoodIndex)
            reduce { state.copy(pendingAdditionalFoodIndex = -1) }
            return@intent
        }

        val newCategories = state.categories.toMutableList()
        val newFoods = state.foods.toMutableList()

        // situation becomes 1 only when a search is active and pendingFoodIndex points into the
        // filtered foods list.
        var situation = -1

        if (state.foodKeyword.isNotEmpty()) {
            if (state.pendingFoodIndex in state.foods.indices) {
                situation = 1
            }
        }

        // 搜索结果中的下标需换算成 categories[0] 中的下标
        val targetIndex = if (situation == 1) {
            // Example: a search shows [C] at index 0, and C sits at 2 in categories[0], so
            // targetIndex becomes 2. No match gives -1.
            state.categories[0].foods.indexOfFirst { i -> i.id == state.foods[state.pendingFoodIndex].id }
        } else {
            state.pendingFoodIndex
        }

        // In the all-dishes tab, the visible list, categories[0] and the dish's own category
        // (found through allFoodsIndexes) are all updated, so every tab shows the same count.
        if (state.activeCategoryIndex == 0) {
            newFoods[state.pendingFoodIndex] = newFoods[state.pendingFoodIndex].copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions)

            newCategories[0].foods = newCategories[0].foods.toMutableList().apply {
                set(targetIndex, get(targetIndex).copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions))
            }

            // For a dish that exists only in categories[0], allFoodsIndexes gives x 0 and y equal
            // to its own index, so this write repeats the one above.
            newCategories[allFoodsIndexes[targetIndex].x].foods = newCategories[allFoodsIndexes[targetIndex].x].foods.toMutableList().apply {
                set(allFoodsIndexes[targetIndex].y, get(allFoodsIndexes[targetIndex].y).copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions))
            }
        } else {
            // pendingFoodIndex is -1 when the panel was opened with a Food object, through
            // showQuantityPanel(food) from onEditOrderFood, instead of a list position.
            if (state.pendingFoodIndex != -1) {
                newFoods[state.pendingFoodIndex] = newFoods[state.pendingFoodIndex].copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions)

                // The loop has no break, so it finds the last dish with a matching id, and it
                // falls back to 0 when none matches.
                var allIndex = 0
                val allFoods = state.categories[0].foods
                for (i in allFoods.indices) {
                    if (allFoods[i].id == newFoods[state.pendingFoodIndex].id) {
                        allIndex = i
                    }
                }

                newCategories[0].foods = newCategories[0].foods.toMutableList().apply {
                    set(allIndex, get(allIndex).copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions))
                }
                // Here pendingFoodIndex indexes the visible list, which is the active category's
                // foods, so the same index is used in that category.
                newCategories[state.activeCategoryIndex].foods = newCategories[state.activeCategoryIndex].foods.toMutableList().apply {
                    set(state.pendingFoodIndex, get(state.pendingFoodIndex).copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions))
                }
            } else {
                var allIndex = 0
                val allFoods = state.categories[0].foods
                for (i in allFoods.indices) {
                    if (allFoods[i].id == food.id) {
                        allIndex = i
                    }
                }

                newCategories[0].foods = newCategories[0].foods.toMutableList().apply {
                    set(allIndex, get(allIndex).copy(quantity = food.quantity, weight = food.weight, descriptions = food.descriptions))
                }

                // Uses allFoodsIndexes at the categories[0] position to find the dish's row in its
                // own category.
                val point = allFoodsIndexes[allIndex]
                val category = newCategories[point.x]
                val categoryFoods = newCategories[point.x].foods.toMutableList()
                // These lines set fields on the Food object itself instead of copying it.
                // toMutableList copies only the list, so that object is the same one the current
                // state holds.
                categoryFoods[point.y].quantity = food.quantity
                categoryFoods[point.y].weight = food.weight
                categoryFoods[point.y].descriptions = food.descriptions
                category.foods = categoryFoods
            }
        }

        // Pending items are all categories[0] dishes with a quantity or weight, plus the spec rows
        // kept in orderSpecFoods. Example: price 12 × quantity 2, plus a particlable dish at 30 ×
        // weight 1.5, gives totalPrice 69 and totalQuantity 3, since the particlable dish counts
        // as 1.
        val orderFoods = newCategories[0].foods.filter { it.quantity > 0 || it.weight > 0 } + state.orderSpecFoods
        val totalPrice = orderFoods.sumOf { it.price.toDouble() * (it.quantity + it.weight) }.toFloat()
        val totalQuantity = orderFoods.sumOf { if (it.is_particlable) 1 else it.quantity }

        // With no order selected, the result becomes the new order and its totals, and an empty
        // result also drops the order descriptions. With an order selected, it replaces the
        // pending additions and the totals are left alone.
        if (state.activeOrderIndex == -1) {
            val orderDescriptions = if (orderFoods.isEmpty()) emptyList() else state.orderDescriptions
            reduce { state.copy(
                categories = newCategories,
                foods = newFoods,
                orderFoods = orderFoods,
                orderPrice = totalPrice,
                orderFoodCount = totalQuantity,
                orderDescriptions = orderDescriptions,
                pendingFoodIndex = -1
            ) }
        } else {
            // 在已下单的订单上编辑待加菜
            reduce {
                state.copy(
                    categories = newCategories,
                    foods = newFoods,
                    additionalOrderFoods = orderFoods,
                    pendingFoodIndex = -1
                )
            }
        }
    }

    private fun onMakeOrderBtnClick(): Job = intent {
        // Checked and set here, before the order function called below has started, so a second
        // tap is turned away at once.
        if (isSubmitting) {
            LogUtils.w("正在下单中，请勿重复点击")
            return@intent
        }

        // The current selection is copied into DataHolder.checkoutOrder, which the order functions
        // read back. The table id must be non-null.
        DataHolder.checkoutOrder = CheckoutOrder(
            state.orderFoods,
            state.orderGiftFoods,
            state.orderDescriptions,
            state.table.id!!,
        )
        DataHolder.tableIDsForUpdate = listOf(state.table.id!!)
        // This button leads to makeOrder, and only this path queues the table for refresh.
        isSubmitting = true
        makeOrder()
    }

    private fun onBarOrderBtnClick(): Job = intent {
        if (isSubmitting) {
            LogUtils.w("正在下单中，请勿重复点击")
            return@intent
        }

        DataHolder.checkoutOrder = CheckoutOrder(
            state.orderFoods,
            state.orderGiftFoods,
            state.orderDescriptions,
            state.table.id!!
        )
        // This button leads to makeBarOrder and does not queue a table refresh.
        makeBarOrder()
    }

    private fun onCheckoutBtnClick(): Job = intent {
        OrderFoodViewModelOnCheckoutBtnClick()
    }

    private fun dismissOrderDescriptionPanel(): Job = intent {
        reduce {
            state.copy(isOrderDescriptionPanelShown = false)
        }
    }

    private fun showClearDialog(): Job = intent {
        reduce { state.copy(isClearDialogShown = true) }
    }

    internal fun clearOrder(): Job = intent {
        // Empties the new order's dishes, gifts, descriptions and totals and closes the dialog;
        // the quantities held in categories and foods go back to 0 as well (ClearOrder.kt).
        this.clearOrder()
    }

    private fun dismissClearOrderDialog(): Job = intent {
        reduce { state.copy(isClearDialogShown = false) }
    }

    private fun toggleFoodsShowingStatus(isShown: Boolean): Job = intent {
        reduce { state.copy(isFoodsShown = isShown) }
    }

    private fun loadFoodsWithCategory(): Job = intent {
        // Categories are fetched once per view model; a non-empty list turns later calls into
        // no-ops.
        if (state.categories.isNotEmpty()) {
            return@intent
        }

        FoodRepo.getCategoriesWithFoods()
            .onStart {
                reduce {
                    state.copy(isLoading = true)
                }
            }
            .catch {
                reduce {
                    state.copy(isLoading = false, isError = true)
                }
                postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
            }
            // The "all" category goes first, holding every food (LoadFoodsWithCategoryCollector).
            .collect(LoadFoodsWithCategoryCollector(this@OrderFoodViewModel, this))
    }

    private fun onFoodClick(index: Int): Job = intent {
        // A click that follows a long press is swallowed once, and the lock is cleared.
        if (longClickLock) {
            longClickLock = false
            return@intent
        }
        // Dishes with specs and particlable dishes never get a plain +1; they open the spec panel
        // or the quantity panel instead.
        if (state.foods[index].hasSpecs) {
            showSpecPanel(index, false)
            return@intent
        }
        if (state.foods[index].is_particlable) {
            showQuantityPanel(index)
            return@intent
        }

        // 搜索结果中的下标需换算成 categories[0] 中的下标
        var allIndex = index
        // During a search, index points into the filtered list, so the dish is looked up by id in
        // categories[0]; no match does nothing.
        if (state.foodKeyword.isNotEmpty()) {
            allIndex = state.categories[0].foods.indexOfFirst { it.id == state.foods[index].id }
            if (allIndex < 0) {
                return@intent
            }
        }

        val newCategories = state.categories.toMutableList()
        val newFoods = state.foods.toMutableList()

        // Example in the all tab: tapping B at index 1, with allFoodsIndexes[1] = (1,0), adds 1 to
        // B in foods, in categories[0][1] and in categories[1][0].
        if (state.activeCategoryIndex == 0) {
            newFoods[index] = newFoods[index].copy(quantity = newFoods[index].quantity + 1)

            newCategories[0].foods = newCategories[0].foods.toMutableList().apply {
                set(allIndex, get(allIndex).copy(quantity = get(allIndex).quantity + 1))
            }

            newCategories[allFoodsIndexes[allIndex].x].foods = newCategories[allFoodsIndexes[allIndex].x].foods.toMutableList().apply {
                set(allFoodsIndexes[allIndex].y, get(allFoodsIndexes[allIndex].y).copy(quantity = get(allFoodsIndexes[allIndex].y).quantity + 1))
            }
        } else {
            newFoods[index] = newFoods[index].copy(quantity = newFoods[index].quantity + 1)

            // Outside the all tab, the index belongs to the active category. The matching
            // categories[0] position is found by id, taking the last match and falling back to 0.
            var matchIndex = 0
            val allFoods = state.categories[0].foods
            for (i in allFoods.indices) {
                if (allFoods[i].id == newFoods[index].id) {
                    matchIndex = i
                }
            }

            newCategories[0].foods = newCategories[0].foods.toMutableList().apply {
                set(matchIndex, get(matchIndex).copy(quantity = get(matchIndex).quantity + 1))
            }
            newCategories[state.activeCategoryIndex].foods = newCategories[state.activeCategoryIndex].foods.toMutableList().apply {
                set(index, get(index).copy(quantity = get(index).quantity + 1))
            }
        }

        val orderFoods = newCategories[0].foods.filter { it.quantity > 0 || it.weight > 0 } + state.orderSpecFoods
        val totalPrice = orderFoods.sumOf { it.price.toDouble() * (it.quantity + it.weight) }.toFloat()
        val totalQuantity = orderFoods.sumOf { if (it.is_particlable) 1 else it.quantity }

        // The +1 goes to the new order when no order is selected. Otherwise it goes to the pending
        // additions of the selected order, and the totals are not updated.
        if (state.activeOrderIndex == -1) {
            reduce {
                state.copy(
                    categories = newCategories,
                    foods = newFoods,
                    orderFoods = orderFoods,
                    orderFoodCount = totalQuantity,
                    orderPrice = totalPrice
                )
            }
        } else {
            reduce {
                state.copy(
                    categories = newCategories,
                    foods = newFoods,
                    additionalOrderFoods = orderFoods
                )
            }
        }
    }

    private fun onFoodLongClick(index: Int): Job = intent {
        // The lock stays clear: a long press on the grid (combinedClickable) sends no click after
        // it, so the next click is a tap of its own.
        if (state.foods[index].hasSpecs) {
            // A long press on a spec dish opens the spec panel in overwrite mode. Any other dish
            // goes to the quantity panel, including non-particlable ones.
            showSpecPanel(index, true)
        } else {
            showQuantityPanel(index)
        }
    }

    internal fun showSpecPanel(index: Int, overwrite: Boolean): Job = intent {
        // The food and the overwrite flag stay in state until the panel reports back through
        // OnSpecPanelConfirm (OrderFoodViewModelShowSpecPanel.kt).
        this.showSpecPanel(index, overwrite)
    }

    private fun dismissSpecPanel(): Job = intent {
        reduce { state.copy(isSpecPanelShown = false) }
    }

    private fun onSpecPanelConfirm(result: SpecSelectResult, overwrite: Boolean, original: Food): Job = intent {
        // Rows are merged by food id and spec; overwrite replaces a row's quantity instead of adding.
        OnSpecPanelConfirmIntent(original, result, overwrite, this@OrderFoodViewModel).invoke(this)
    }

    private fun onSpecPanelSendGift(result: SpecSelectResult, original: Food): Job = intent {
        // Spec gifts are merged by food id and spec, into the new order's or the picked order's gifts.
        this.onSpecPanelSendGift(result, original)
    }

    internal fun setOrderSpecFoods(rows: List<Food>): Job = intent {
        // The order's lines and totals are rebuilt with the new spec rows.
        OrderFoodSetOrderSpecFoodsAction(rows)(this)
    }

    private fun toggleFoodCategory(index: Int): Job = intent {
        // The visible list becomes that category's foods, and the search is cleared.
        this.toggleFoodCategory(index)
    }

    private fun searchFood(keyword: String): Job = intent {
        // Chinese names match by characters or pinyin, Uyghur names by text (SearchFoodHandler).
        SearchFoodHandler(keyword)(this)
    }

    internal fun showQuantityPanel(index: Int): Job = intent {
        // pendingFoodIndex is a position in the visible foods list; onFoodQuantityPanelConfirm
        // later maps it back to categories[0].
        this.showQuantityPanelAt(index)
    }

    private fun onBack(): Job = intent {
        postSideEffect(OrderFoodContract.SideEffect.NavigateTo(OrderFoodContract.NavDest.BACK))
    }

    private fun loadTable(): Job = intent {
        // Leaves state as it is when DataHolder has no table.
        val table = DataHolder.table ?: return@intent
        reduce {
            state.copy(table = table)
        }
    }

    /**
     * Overload for dishes outside the visible list: it sets quantityPanelFood and leaves
     * pendingFoodIndex as it is.
     */
    private fun showQuantityPanel(food: Food): Job = intent {
        reduce {
            state.copy(foodForQuantityPanel = food, isFoodQuantityPanelShown = true)
        }
    }

    private fun makeOrder(): Job = intent {
        // A batch-locked table only accepts additions, so a new order is refused and
        // isSubmitting is released.
        if (state.isBatchLocked) {
            isSubmitting = false
            postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("该桌为批量点菜订单，结清前只能加菜，不能新开单")))
            return@intent
        }

        isSubmitting = true

        // A button handler must have filled checkoutOrder first; otherwise the !! throws.
        val checkoutOrder = DataHolder.checkoutOrder!!

        val descriptions = mutableListOf<Int>()
        checkoutOrder.descriptions.forEach { d ->
            descriptions += d.id!!
        }
        val foods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
        val giftFoods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
        checkoutOrder.foods.forEach { f ->
            foods += MakeOrderRequest.OrderRequestFood(f.id, f.quantity, f.weight, f.descriptions.map { it.id!! }, f.selected_spec_zh, f.selected_spec_ug, f.selected_flavors_zh, f.selected_flavors_ug)
        }
        checkoutOrder.giftFoods.forEach { f ->
            giftFoods += MakeOrderRequest.OrderRequestFood(f.id, f.quantity, f.weight, f.descriptions.map { it.id!! }, f.selected_spec_zh, f.selected_spec_ug, f.selected_flavors_zh, f.selected_flavors_ug)
        }

        // adults and children are always sent as 0 from this path.
        val request = MakeOrderRequest(
            table_id = checkoutOrder.tableId,
            customer_count = 0,
            descriptions = descriptions,
            foods = foods,
            gift_foods = giftFoods,
        )
        // Success and failure both clear isSubmitting; success also reloads orders.
        OrderRepo.makeOrder(request)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch {
                reduce { state.copy(isLoading = false) }
                isSubmitting = false
                postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
                LogUtils.e("下单失败 ${it.message}")
            }
            // Success stores the order id and goes back to the main screen.
            .collect(MakeOrderCollector(this@OrderFoodViewModel, this))
        // collect suspends until the flow ends, so this log line runs only after the request has
        // finished, whether it emitted or failed into catch.
        LogUtils.d("吧台收费模式下单，开始打印后厨菜单")
    }

    private fun makeBarOrder(): Job = intent {
        // Uses the same batch-lock check and request building as makeOrder; the repository call
        // and the log texts differ.
        if (state.isBatchLocked) {
            postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("该桌为批量点菜订单，结清前只能加菜，不能新开单")))
            return@intent
        }

        isSubmitting = true

        val checkoutOrder = DataHolder.checkoutOrder!!

        val descriptions = mutableListOf<Int>()
        checkoutOrder.descriptions.forEach { d ->
            descriptions += d.id!!
        }
        val foods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
        val giftFoods = mutableListOf<MakeOrderRequest.OrderRequestFood>()
        checkoutOrder.foods.forEach { f ->
            foods += MakeOrderRequest.OrderRequestFood(f.id, f.quantity, f.weight, f.descriptions.map { it.id!! }, f.selected_spec_zh, f.selected_spec_ug, f.selected_flavors_zh, f.selected_flavors_ug)
        }
        checkoutOrder.giftFoods.forEach { f ->
            giftFoods += MakeOrderRequest.OrderRequestFood(f.id, f.quantity, f.weight, f.descriptions.map { it.id!! }, f.selected_spec_zh, f.selected_spec_ug, f.selected_flavors_zh, f.selected_flavors_ug)
        }

        val request = MakeOrderRequest(
            table_id = checkoutOrder.tableId,
            customer_count = 0,
            descriptions = descriptions,
            foods = foods,
            gift_foods = giftFoods,
        )
        OrderRepo.makeBarOrder(request)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch {
                reduce { state.copy(isLoading = false) }
                isSubmitting = false
                postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
                LogUtils.e("吧台点单下单失败 ${it.message}")
            }
            // Success drops the held order and goes back to the main screen.
            .collect(MakeBarOrderCollector<Int>(this@OrderFoodViewModel, this))
        LogUtils.d("吧台模式下单，开始打印后厨菜单")
    }

    private fun onEditOrderFood(index: Int): Job = intent {
        // Finds the dish's position in categories[0] by id (last match, or 0 if none), then its
        // slot in its own category through allFoodsIndexes.
        var allIndex = 0
        val allFoods = state.categories[0].foods
        for (i in allFoods.indices) {
            if (allFoods[i].id == state.orderFoods[index].id) {
                allIndex = i
            }
        }
        val x = allFoodsIndexes[allIndex].x
        val y = allFoodsIndexes[allIndex].y

        val activeCategoryIndex = state.activeCategoryIndex
        // The quantity panel is opened by index when the dish is in the visible list, and by Food
        // otherwise. Example: for a dish at (3,5), active tab 3 opens index 5, while active tab 1
        // passes the Food itself.
        if (activeCategoryIndex == 0) {
            // 当前是全部菜品分类，直接用 categories[0] 中的下标
            showQuantityPanel(allIndex)
        } else if (activeCategoryIndex == x) {
            // 当前分类就是该菜品所在分类，用分类内下标
            showQuantityPanel(y)
        } else {
            showQuantityPanel(state.orderFoods[index])
        }
    }

    private fun onDeleteOrderGiftFood(index: Int): Job = intent {
        // From the new order's gifts, or the picked order's pending gifts.
        this.onDeleteOrderGiftFood(index)
    }

    private fun onDeleteOrderFood(index: Int): Job = intent {
        // A food's count goes back to 0 in the menu; a spec row leaves the spec rows; totals follow.
        this.onDeleteOrderFood(index, this@OrderFoodViewModel)
    }

    private fun onEditAdditionalOrderFood(index: Int): Job = intent {
        // Setting pendingAdditionalFoodIndex routes the next panel confirm to
        // editPendingAdditionalFood instead of the menu update.
        val food = state.additionalOrderFoods.getOrNull(index) ?: return@intent
        reduce {
            state.copy(pendingAdditionalFoodIndex = index, foodForQuantityPanel = food, isFoodQuantityPanelShown = true)
        }
    }

    private fun onDeleteAdditionalOrderFood(index: Int): Job = intent {
        // The food's count goes back to 0 in the menu too; an emptied pending list also hides the
        // quantity indicator.
        OrderFoodViewModelOnDeleteAdditionalOrderFood(index, this@OrderFoodViewModel)
        if (state.additionalOrderFoods.isEmpty()) {
            clearQuantityIndicator()
        }
    }
}
