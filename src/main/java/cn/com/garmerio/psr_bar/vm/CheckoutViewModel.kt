/*
 * Drives the checkout screen: handleIntents routes each Intent to a handler that runs inside
 * intent { }, changes the immutable State through reduce and copy, and reports back to the UI with
 * SideEffects such as toasts, errors, success notices or navigation. Payment paths cover cash,
 * member balance, WeChat and Alipay scans in both directions, personal QR payments and a customer
 * gift balance. Before settling an existing order, the cash, scan and personal handlers save the
 * plate number to it and stop if that save fails. Whenever a gift deduction is active, those
 * handlers hand off to checkoutWithCustomerGift instead of their own request, so the gift query
 * must run before payment is confirmed. Alipay confirmation is polled with a counter kept outside
 * State, which startAlipayPolling resets.
 */
package cn.com.garmerio.psr_bar.vm

import androidx.lifecycle.viewModelScope
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.MerchantCheckoutMode
import cn.com.garmerio.psr_bar.constants.OnlinePaymentOption
import cn.com.garmerio.psr_bar.constants.PaymentMethodOption
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.data.MakeOrderRequest
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.network.repo.CustomerGiftRepo
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.utils.DataHolder
import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * State, Intent and SideEffect all come from CheckoutContract; BaseViewModel supplies intent,
 * reduce, postSideEffect and state, and initialState and handleIntents are this class's overrides
 * of it.
 */
class CheckoutViewModel :
    BaseViewModel<CheckoutContract.State, CheckoutContract.Intent, CheckoutContract.SideEffect>() {

    /**
     * An orderId of 0 in this state is read below as "no order created yet": handlers that settle
     * an existing order either refuse it or, on the cashier cash path, create the order instead.
     */
    override fun initialState(): CheckoutContract.State = CheckoutContract.State.initial()

    /**
     * The when is itself the returned Job and has no else branch, so every Intent type needs its
     * own entry here. Each branch only unpacks the intent's fields and forwards them; note that
     * OnCashCheckClick only opens the confirm dialog, while OnCashReceiveConfirm does the actual
     * cash checkout.
     */
    override fun handleIntents(intent: CheckoutContract.Intent): Job = when (intent) {
        is CheckoutContract.Intent.OnBack -> onBack()
        is CheckoutContract.Intent.LoadStaff -> loadStaff()
        is CheckoutContract.Intent.LoadCheckoutOrder -> loadCheckoutOrder()
        is CheckoutContract.Intent.LoadPaymentMethods -> loadPaymentMethods()
        is CheckoutContract.Intent.TogglePaymentMethod -> togglePaymentMethod(intent.index)
        is CheckoutContract.Intent.OnNumberKeyClick -> onNumberKeyClick(intent.number)
        is CheckoutContract.Intent.OnDotClick -> onDotClick()
        is CheckoutContract.Intent.OnBackspaceClick -> onBackspaceClick()
        is CheckoutContract.Intent.OnCashCheckClick -> showCashReceiveConfirmDialog()
        is CheckoutContract.Intent.ToggleWechatPaymentOption -> toggleWechatPaymentOption(intent.targetOption)
        is CheckoutContract.Intent.ToggleAlipayPaymentOption -> toggleAlipayPaymentOption(intent.targetOption)
        is CheckoutContract.Intent.ReceiveBarcode -> receiveBarcode(intent.code)
        is CheckoutContract.Intent.MakeWechatActiveScanBill -> makeWechatActiveScanBill()
        is CheckoutContract.Intent.MakeAlipayActiveScanBill -> makeAlipayActiveScanBill()
        is CheckoutContract.Intent.LoadPersonalQrCodes -> loadPersonalQrCodes()
        is CheckoutContract.Intent.LoadWechatPassiveScanQrCode -> loadWechatPassiveScanQrCode()
        is CheckoutContract.Intent.QueryOrderByOutTradeNo -> queryOrderByOutTradeNo()
        is CheckoutContract.Intent.WechatMicroPayOrderQuery -> wechatMicroPayOrderQuery()
        is CheckoutContract.Intent.DismissCashReceiveConfirmDialog -> dismissCashReceiveConfirmDialog()
        is CheckoutContract.Intent.OnCashReceiveConfirm -> checkoutInCash()
        is CheckoutContract.Intent.IsFastFoodOrder -> isFastFoodOrder()
        is CheckoutContract.Intent.DismissSuccessDialog -> dismissSuccessDialog()
        is CheckoutContract.Intent.SetAlipayPassivePolling -> setAlipayPassivePolling(intent.isPolling)
        is CheckoutContract.Intent.LoadAlipayPassiveScanQrCode -> loadAlipayPassiveScanQrCode()
        is CheckoutContract.Intent.QueryAlipayTradeQuery -> queryAlipayTradeQuery()
        is CheckoutContract.Intent.OnPersonalAlipayConfirm -> onPersonalAlipayConfirm()
        is CheckoutContract.Intent.OnPersonalWechatConfirm -> onPersonalWechatConfirm()
        is CheckoutContract.Intent.SetRtl -> setRtl(intent.isRtl)
        is CheckoutContract.Intent.LoadCheckoutMode -> loadCheckoutMode()
        is CheckoutContract.Intent.SetPlateNumber -> setPlateNumber(intent.plateNumber)
        is CheckoutContract.Intent.ShowExemptionsPanel -> showExemptionsPanel()
        is CheckoutContract.Intent.DismissExemptionsPanel -> dismissExemptionsPanel()
        is CheckoutContract.Intent.OnExemptionConfirm -> onExemptionConfirm(intent.exemptionAmount)
        is CheckoutContract.Intent.ShowMemberSearchPanel -> showMemberSearchPanel()
        is CheckoutContract.Intent.DismissMemberSearchPanel -> dismissMemberSearchPanel()
        is CheckoutContract.Intent.OnMemberSearchKeywordChange -> onMemberSearchKeywordChange(intent.keyword)
        is CheckoutContract.Intent.SearchMembers -> searchMembers()
        is CheckoutContract.Intent.SelectMember -> selectMember(intent.member)
        is CheckoutContract.Intent.ShowMemberPasswordDialog -> showMemberPasswordDialog()
        is CheckoutContract.Intent.DismissMemberPasswordDialog -> dismissMemberPasswordDialog()
        is CheckoutContract.Intent.OnMemberPasswordChange -> onMemberPasswordChange(intent.password)
        is CheckoutContract.Intent.ConfirmMemberPasswordAndCheckout -> confirmMemberPasswordAndCheckout()
        is CheckoutContract.Intent.CheckoutWithMemberBalance -> checkoutWithMemberBalance()
        is CheckoutContract.Intent.ClearMember -> clearMember()
        is CheckoutContract.Intent.ShowCustomerGiftPanel -> showCustomerGiftPanel()
        is CheckoutContract.Intent.DismissCustomerGiftPanel -> dismissCustomerGiftPanel()
        is CheckoutContract.Intent.SetCustomerGiftPhone -> setCustomerGiftPhone(intent.phone)
        is CheckoutContract.Intent.QueryCustomerGiftByPhone -> queryCustomerGiftByPhone()
        is CheckoutContract.Intent.ClearCustomerGift -> clearCustomerGift()
        is CheckoutContract.Intent.CheckoutWithCustomerGift -> checkoutWithCustomerGift()
    }



    /**
     * Many handlers from here on only call a helper function that is not defined in this class,
     * so the state change they make lives in that helper's file.
     */
    private fun setRtl(isRtl: Boolean) = intent {
        this.setRtl(isRtl)
    }

    private fun setPlateNumber(plateNumber: String) = intent {
        setPlateNumber(this, plateNumber)
    }

    /**
     * Saves the trimmed plate number to an existing order and returns the last Result the
     * repository flow emitted. Null means nothing was sent (orderId 0, or a plate such as "  "
     * that trims to empty) or that the flow emitted nothing; callers treat null like success and
     * stop only on a failed Result. Exceptions thrown by the flow are not caught here.
     */
    internal suspend fun syncPlateNumberToOrder(orderId: Int, plateNumber: String): Result<Int>? {
        val normalized = plateNumber.trim()
        if (orderId == 0 || normalized.isBlank()) return null
        var result: Result<Int>? = null
        OrderRepo.updatePlateNumber(orderId, normalized).collect { result = it }
        return result
    }

    private fun showExemptionsPanel() = intent {
        this.showExemptionsPanel()
    }

    private fun dismissExemptionsPanel() = intent {
        dismissExemptionsPanel(this)
    }

    private fun onExemptionConfirm(exemptionAmount: Double) = intent {
        exemptionConfirm(exemptionAmount)
    }

    private fun clearMember() = intent {
        clearMember(this)
    }

    /**
     * Entry point for paying by member balance, with checks in this order: a member and a created
     * order are required; an active gift deduction routes to checkoutWithCustomerGift instead; a
     * member without a pay password is charged at once with an empty password; otherwise the
     * dialog opens with an empty input.
     */
    private fun showMemberPasswordDialog() = intent {
        if (state.selectedMember == null) {
            postSideEffect(SideEffect.ShowToast("请先选择会员", ToastType.ERROR))
            return@intent
        }
        if (state.orderId == 0) {
            postSideEffect(SideEffect.ShowToast("订单未创建", ToastType.ERROR))
            return@intent
        }
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }
        if (!state.selectedMember!!.has_pay_password) {
            executeMemberBalanceCheckout("")
            return@intent
        }
        reduce {
            state.copy(
                isMemberPasswordDialogShown = true,
                memberPasswordInput = ""
            )
        }
    }

    private fun dismissMemberPasswordDialog() = intent {
        dismissMemberPasswordDialog(this)
    }

    private fun onMemberPasswordChange(password: String) = intent {
        memberPasswordChange(password)
    }

    /**
     * Runs when the password dialog is confirmed. The input is trimmed, and only members with
     * has_pay_password need it to be non-blank.
     */
    private fun confirmMemberPasswordAndCheckout() = intent {
        val member = state.selectedMember
        if (member == null) {
            postSideEffect(SideEffect.ShowToast("请先选择会员", ToastType.ERROR))
            return@intent
        }
        if (state.orderId == 0) {
            postSideEffect(SideEffect.ShowToast("订单未创建", ToastType.ERROR))
            return@intent
        }

        val password = state.memberPasswordInput.trim()
        if (member.has_pay_password && password.isBlank()) {
            postSideEffect(SideEffect.ShowToast("请输入会员密码", ToastType.ERROR))
            return@intent
        }
        // The dialog is closed before branching. On the gift path the input stays in state,
        // because checkoutWithCustomerGift reads memberPasswordInput when the member-card method
        // needs it; only the direct balance path clears it before charging.
        reduce { state.copy(isMemberPasswordDialogShown = false) }
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }
        reduce { state.copy(memberPasswordInput = "") }
        executeMemberBalanceCheckout(password)
    }

    private fun showMemberSearchPanel() = intent {
        this.showMemberSearchPanel()
    }

    private fun dismissMemberSearchPanel() = intent {
        dismissMemberSearchPanel(this)
    }

    private fun onMemberSearchKeywordChange(keyword: String) = intent {
        memberSearchKeywordChange(keyword)
    }

    private fun searchMembers() = intent {
        searchMembers(this)
    }

    private fun selectMember(member: Member) = intent {
        selectMember(this, member)
    }

    /**
     * Unlike showMemberPasswordDialog, this ignores any gift deduction and reuses a password that
     * was already typed. A non-blank memberPasswordInput is trimmed and charged directly, so the
     * dialog opens only for a password-protected member with nothing entered yet.
     */
    private fun checkoutWithMemberBalance() = intent {
        val member = state.selectedMember
        if (member == null) {
            postSideEffect(SideEffect.ShowToast("请先选择会员", ToastType.ERROR))
            return@intent
        }
        if (state.orderId == 0) {
            postSideEffect(SideEffect.ShowToast("订单未创建", ToastType.ERROR))
            return@intent
        }

        if (!member.has_pay_password) {
            executeMemberBalanceCheckout("")
            return@intent
        }

        if (state.memberPasswordInput.isNotBlank()) {
            executeMemberBalanceCheckout(state.memberPasswordInput.trim())
            return@intent
        }

        reduce {
            state.copy(isMemberPasswordDialogShown = true, memberPasswordInput = "")
        }
    }

    /**
     * Every member balance charge in this class goes through here; callers pass an empty string
     * when the member has no pay password.
     */
    private fun executeMemberBalanceCheckout(passwordInput: String) = intent {
        this.executeMemberBalanceCheckout(this@CheckoutViewModel, passwordInput)
    }

    private fun setAlipayPassivePolling(isPolling: Boolean) = intent {
        setAlipayPassivePolling(this, isPolling)
    }

    /**
     * Closing the success dialog decides what happens next. Fast-food orders and cashier mode
     * print the current orderId; every other mode posts SwitchToMainFragment from the main
     * dispatcher.
     */
    private fun dismissSuccessDialog() = intent {
        reduce {
            state.copy(isSuccessDialogShown = false)
        }

        if (state.isFastFoodOrder || state.checkoutMode == MerchantCheckoutMode.CASHIER_MODE.status) {
            printOrder(state.orderId)
        } else {
            withContext(Dispatchers.Main) {
                // 跳到主界面 Fragment
                postSideEffect(SideEffect.SwitchToMainFragment)
            }
        }
    }

    private fun isFastFoodOrder() = intent {
        this.isFastFoodOrder()
    }

    private fun loadCheckoutMode() = intent {
        applyCheckoutMode(this)
    }

    private fun loadStaff() = intent {
        loadStaff(this)
    }

    private fun dismissCashReceiveConfirmDialog() = intent {
        dismissCashReceiveConfirmDialog(this)
    }

    private fun loadPersonalQrCodes() = intent {
        loadPersonalQrCodes(this)
    }

    private fun receiveBarcode(code: String) = intent {
        this.receiveBarcode(code)
    }

    private fun toggleAlipayPaymentOption(targetOption: OnlinePaymentOption) = intent {
        this.toggleAlipayPaymentOption(targetOption)
    }

    private fun toggleWechatPaymentOption(targetOption: OnlinePaymentOption) = intent {
        this.toggleWechatPaymentOption(targetOption)
    }

    private fun showCashReceiveConfirmDialog() = intent {
        this.showCashReceiveConfirmDialog()
    }

    /**
     * Runs after the cash receipt is confirmed. The confirm dialog is closed first, so it is not
     * left open during the request or when the gift path takes over.
     */
    private fun checkoutInCash() = intent {
        // 先关闭现金收款确认弹窗
        reduce {
            state.copy(isCashReceiveConfirmDialogShown = false)
        }

        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }

        // DataHolder.checkoutOrder must be set, and every description id must be non-null, or the
        // !! calls below throw. The request combines this order data with the trimmed plate
        // number.
        val checkoutOrderData = DataHolder.checkoutOrder!!

        val orderRequest = MakeOrderRequest(
            table_id = checkoutOrderData.tableId,
            descriptions = checkoutOrderData.descriptions.map {
                it.id!!
            },
            foods = checkoutOrderData.foods.map {
                MakeOrderRequest.OrderRequestFood(
                    it.id,
                    it.quantity,
                    it.weight,
                    it.descriptions.map { desc -> desc.id!! })
            },
            gift_foods = checkoutOrderData.giftFoods.map {
                // Gift foods also carry their selected spec and flavor text for both language
                // fields, which the ordinary foods above do not send.
                MakeOrderRequest.OrderRequestFood(
                    it.id,
                    it.quantity,
                    it.weight,
                    it.descriptions.map { desc -> desc.id!! },
                    spec_name_zh = it.selected_spec_zh,
                    spec_name_ug = it.selected_spec_ug,
                    flavors_zh = it.selected_flavors_zh,
                    flavors_ug = it.selected_flavors_ug,
                )
            },
            plate_number = state.plateNumber.trim()
        )

        // A fast-food order, or a cashier-mode order with no id yet, is created and paid in one
        // call; everything else settles the existing orderId. Example: cashier mode with orderId 0
        // takes this branch, while cashier mode with orderId 15 goes to the else branch.
        if (state.isFastFoodOrder
            || (state.checkoutMode == MerchantCheckoutMode.CASHIER_MODE.status && state.orderId == 0)
        ) {
            // 收银模式下尚未创建的订单也走这个流程
            OrderRepo.makeFastFoodCashOrder(orderRequest)
                .onStart { reduce { state.copy(isLoading = true) } }
                .catch { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(SideEffect.ShowError(e))
                }
                .collect { result ->
                    reduce { state.copy(isLoading = false) }
                    // The new order id comes back in the Result and is printed at once. Unlike the
                    // else branch, this path shows no success dialog.
                    result.onSuccess { newOrderId ->
                        printOrder(newOrderId)
                    }.onFailure { e ->
                        postSideEffect(SideEffect.ShowToast(e.message.orEmpty(), ToastType.ERROR))
                    }
                }
        } else {
            // When settling an existing order, the plate number is saved first, so a failed save
            // aborts before any money is taken.
            val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
            if (syncPlateNumberResult?.isFailure == true) {
                postSideEffect(SideEffect.ShowError(
                    syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
                ))
                return@intent
            }

            // 获取会员ID（如果有选中会员）
            val memberId = state.selectedMember?.id ?: 0

            OrderRepo.checkoutWithCash(state.orderId, memberId)
                .onStart { reduce { state.copy(isLoading = true) } }
                .catch { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(SideEffect.ShowError(e))
                }
                .collect { result ->
                    reduce { state.copy(isLoading = false) }
                    // Success only opens the dialog; printing or navigation happens later, in
                    // dismissSuccessDialog.
                    result.onSuccess {
                        // 显示成功弹窗，等待用户确认
                        reduce { state.copy(isSuccessDialogShown = true) }
                    }.onFailure { e ->
                        postSideEffect(SideEffect.ShowToast(e.message.orEmpty(), ToastType.ERROR))
                    }
                }
        }
    }

    /**
     * 打印订单
     *
     * @param orderId 订单ID
     */
    fun printOrder(orderId: Int) = intent {
        // Besides handleIntents, this, startAlipayPolling and the Alipay polling's
        // queryAlipayTradeQuery and retryPolling are the entry points from outside. Inside the
        // class it is reached from dismissSuccessDialog and from the new-order cash path.
        printOrderIntent(orderId)
    }

    private fun onBackspaceClick() = intent {
        onBackspaceClick(this)
    }

    private fun onDotClick() = intent {
        onDotClick(this)
    }

    private fun onNumberKeyClick(number: String) = intent {
        numberKeyClick(number)
    }

    private fun togglePaymentMethod(index: Int) = intent {
        this.togglePaymentMethod(index)
    }

    private fun loadPaymentMethods() = intent {
        loadPaymentMethods(this)
    }

    private fun loadCheckoutOrder() = intent {
        loadCheckoutOrder(this)
    }

    private fun onBack() = intent {
        onBack(this)
    }

    //****************************** 微信扫码结账开始 **************************************

    private fun loadWechatPassiveScanQrCode() = intent {
        // Fetches a QR code for the customer to scan with WeChat. queryOrderByOutTradeNo later
        // checks the payment for the same orderId, so that query depends on this call having
        // succeeded.
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }
        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        // The collector shows the QR code and sets isWechatPassivePolling; while it is set,
        // queryOrderByOutTradeNo polls the trade.
        OrderRepo.getWechatQrCodeForOrderID(state.orderId)
            .onStart { setWechatPassiveScanLoading() }
            .catch { e -> handleWechatPassiveScanError(e) }
            .collect(WechatPassiveScanResultCollector<String>(this))
        if (state.isWechatPassivePolling) pollWechatTrade({ it.isWechatPassivePolling }) { this@CheckoutViewModel.queryOrderByOutTradeNo() }
    }

    private fun queryOrderByOutTradeNo() = intent {
        // One query of the trade the QR code was made for, while isWechatPassivePolling is set
        // (QueryOrderByOutTradeNo.kt): only a paid trade ends the polling, in the success dialog.
        this.queryOrderByOutTradeNo()
    }

    //****************************** 微信扫码结账结束 **************************************

    //****************************** 微信付款码主扫开始 **************************************

    private fun makeWechatActiveScanBill() = intent {
        // Charges the customer's WeChat payment code that was scanned at the counter.
        // wechatBarCode is passed exactly as it is stored.
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }

        val authCode = state.wechatBarCode

        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        // Done shows the success dialog, failed its reason, and a pending one sets
        // isWechatActivePolling; while it is set, wechatMicroPayOrderQuery polls the trade.
        OrderRepo.createWechatMicroPay(state.orderId, authCode)
            .onStart { WechatActiveScanBillStart(this@intent)(this) }
            .catch { e -> WechatActiveScanBillErrorHandler(this@intent)(this, e) }
            .collect(WechatScanBillCollector(this, authCode))
        if (state.isWechatActivePolling) pollWechatTrade({ it.isWechatActivePolling }) { this@CheckoutViewModel.wechatMicroPayOrderQuery() }
    }

    private var wechatPolling: Job? = null

    /**
     * Queries a WeChat trade waiting for payment every pollInterval, as the Alipay polling does,
     * while its polling flag holds: a paid or failed trade clears it, and leaving the screen ends
     * viewModelScope. A new trade's polling replaces the last one's.
     */
    private fun pollWechatTrade(isPolling: (CheckoutContract.State) -> Boolean, query: () -> Job) {
        wechatPolling?.cancel()
        wechatPolling = viewModelScope.launch {
            while (isPolling(container.stateFlow.value)) {
                kotlinx.coroutines.delay(pollInterval)
                if (isPolling(container.stateFlow.value)) query().join()
            }
        }
    }

    /**
     * One query of the order's pending payment-code charge while isWechatActivePolling is set
     * (WechatMicroPayOrderQuery.kt): paid shows the success dialog; paid, failed or an error ends
     * the polling.
     */
    private fun wechatMicroPayOrderQuery() = intent {
        this.wechatMicroPayOrderQuery()
    }

    //****************************** 微信付款码主扫结束 **************************************

    //****************************** 支付宝付款码被扫开始 **************************************

    private fun loadAlipayPassiveScanQrCode() = intent {
        // Loads the QR code; its collector shows it, sets isAlipayPassivePolling and starts
        // queryAlipayTradeQuery's polling.
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }
        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        OrderRepo.getAlipayQrCodeForOrderID(state.orderId)
            .onStart { markAlipayLoading(this@intent) }
            .catch { e -> handleAlipayQrError(this@intent, e) }
            .collect(AlipayQrResultCollector(this, this@CheckoutViewModel))
    }

    /**
     * maxPollCount limits retries, not queries: the first query from startAlipayPolling runs at
     * pollCount 0, and each retry adds one. Example: failures at counts 0 through 29 give 30
     * queries; the 30th retry sets pollCount to 30, and the next call reports the timeout.
     */
    private val maxPollCount = 30  // 30次 × 5秒 = 150秒（2.5分钟）
    private val pollInterval = 5000L // 5秒轮询间隔
    /**
     * Kept as a plain field rather than in State, so reduce never touches it. Both Alipay flows
     * share it; startAlipayPolling resets it, and makeAlipayActiveScanBill resets it before each
     * new charge.
     */
    private var pollCount = 0

    /**
     * Starts a polling round by resetting the counter and querying at once. Nothing is sent unless
     * isAlipayPassivePolling or isAlipayActivePolling is already true, so one of them must be set
     * first.
     */
    fun startAlipayPolling() {
        pollCount = 0
        // 立即执行第一次查询
        queryAlipayTradeQuery()
    }

    /**
     * Counts the retry before waiting, then queries again after pollInterval. Because the delay
     * runs in viewModelScope, pending retries stop when the ViewModel is cleared.
     */
    internal fun retryPolling() {
        pollCount++
        viewModelScope.launch {
            kotlinx.coroutines.delay(pollInterval)
            queryAlipayTradeQuery()
        }
    }

    internal fun queryAlipayTradeQuery() = intent {
        // A query is sent only while a polling flag is on and retries remain. A thrown error or a
        // trade still waiting for payment schedules another retry (AlipayTradeQueryCatch,
        // AlipayTradeQueryCollector); paid, a payment error or a failed Result ends the loop.
        if ((state.isAlipayPassivePolling || state.isAlipayActivePolling) && pollCount < maxPollCount) {
            OrderRepo.queryAlipayTrade(state.orderId)
                .onStart { reduce { state.copy(isLoading = true) } }
                .catch { e -> AlipayTradeQueryCatch(this@intent, this@CheckoutViewModel)(e) }
                .collect(AlipayTradeQueryCollector(this, this@CheckoutViewModel))
            return@intent
        }

        // Reaching this line with retries left means no polling flag is set, so the loop ends
        // quietly. Only an exhausted counter clears both polling flags and reports a timeout.
        if (pollCount < maxPollCount) return@intent

        reduce { state.copy(
            isLoading = false,
            isAlipayPassivePolling = false,
            isAlipayActivePolling = false
        ) }
        postSideEffect(SideEffect.ShowError(Exception("支付超时")))
    }

    private fun makeAlipayActiveScanBill() = intent {
        LogUtils.d("makeAlipayActiveScanBill")
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }
        // Unlike the WeChat code, the Alipay code is trimmed and must be non-blank before anything
        // is sent or the plate is saved.
        val authCode = state.alipayBarCode.trim()
        if (authCode.isBlank()) {
            postSideEffect(SideEffect.ShowError(Exception("请先扫描支付宝付款码")))
            return@intent
        }

        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        // Paid (10000) shows the success dialog; waiting for the customer (10003) sets
        // isAlipayActivePolling and polls through queryAlipayTradeQuery; any other code is an error.
        pollCount = 0
        OrderRepo.alipayTradePay(state.orderId, authCode)
            .onStart { setAlipayActiveScanLoading() }
            .catch { e -> handleAlipayActiveScanError(e) }
            .collect(AlipayActiveScanBillCollector(this, this@CheckoutViewModel))
    }

    //****************************** 支付宝付款码被扫结束 **************************************

    //****************************** 支付宝个人支付开始 **************************************

    private fun onPersonalAlipayConfirm() = intent {
        // Settles the order through the personal Alipay checkout, with a memberId of 0 when no
        // member is selected.
        LogUtils.d("onPersonalAlipayConfirm")
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }

        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        // 获取会员ID（如果有选中会员）
        val memberId = state.selectedMember?.id ?: 0

        // Success shows the success dialog (AlipayConfirmCollector).
        OrderRepo.checkoutAlipayPersonal(state.orderId, memberId)
            .onStart { personalAlipayLoading() }
            .catch { e -> personalAlipayError(e) }
            .collect(AlipayConfirmCollector(this))
    }

    //****************************** 支付宝个人支付结束 **************************************

    //****************************** 微信个人支付开始 **************************************

    private fun onPersonalWechatConfirm() = intent {
        // Same steps as the personal Alipay handler, with the WeChat repository call in its place.
        LogUtils.d("checkoutWechatPersonal")
        if (state.customerGiftDeductionAmount > 0.0) {
            checkoutWithCustomerGift()
            return@intent
        }

        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        // 获取会员ID（如果有选中会员）
        val memberId = state.selectedMember?.id ?: 0

        OrderRepo.checkoutWechatPersonal(state.orderId, memberId)
            .onStart { WechatConfirmLoading(this@intent)(this) }
            .catch { e -> WechatConfirmError(this@intent)(this, e) }
            .collect(WechatConfirmCollector(this))
    }

    //****************************** 微信个人支付结束 **************************************

    //****************************** 客户赠送金开始 **************************************

    private fun showCustomerGiftPanel() = intent {
        this.showCustomerGiftPanel()
    }

    private fun dismissCustomerGiftPanel() = intent {
        dismissCustomerGiftPanel(this)
    }

    private fun setCustomerGiftPhone(phone: String) = intent {
        setCustomerGiftPhone(this, phone)
    }

    /**
     * Returns the largest gift amount usable on this order: the minimum of the per-use limit, the
     * remaining balance and the order price, clamped at zero. A per_use_limit of 0 or less means
     * no limit, so remaining_amount is used instead. Example: limit 50, remaining 30, price 80
     * gives 30; limit 0, remaining 120, price 80 gives 80; a negative price gives 0.
     */
    internal fun calcGiftDeduction(gift: CustomerGift, orderPrice: Double): Double {
        val byTxn = if (gift.per_use_limit > 0) gift.per_use_limit else gift.remaining_amount
        val byItem = gift.remaining_amount
        val byOrder = orderPrice
        return minOf(byTxn, byItem, byOrder).coerceAtLeast(0.0)
    }

    private fun clearCustomerGift() = intent {
        clearCustomerGift(this)
    }

    /**
     * Looks up the gift account by the trimmed phone number; CustomerGiftCollector turns the
     * answer into the deduction and what is left to pay, or an error toast.
     */
    private fun queryCustomerGiftByPhone() = intent {
        if (state.customerGiftPhone.isBlank()) {
            postSideEffect(SideEffect.ShowToast("请输入手机号", ToastType.ERROR))
            return@intent
        }

        CustomerGiftRepo.queryByPhone(state.customerGiftPhone.trim())
            .onStart {
                // The previous error is cleared when a query starts, so a message from an earlier
                // lookup never stays on screen alongside the new result.
                reduce { state.copy(isCustomerGiftSearchLoading = true, customerGiftCheckoutMessage = "") }
            }
            .catch { e ->
                reduce {
                    state.copy(
                        isCustomerGiftSearchLoading = false,
                        customerGiftCheckoutMessage = e.message ?: "查询失败"
                    )
                }
            }
            .collect(CustomerGiftCollector(this, this@CheckoutViewModel))
    }

    /**
     * The single checkout used whenever a gift deduction exists. Its guards run in order: a
     * queried account with a positive deduction, a created order, and an account whose status is
     * not 0.
     */
    private fun checkoutWithCustomerGift() = intent {
        val giftAccount = state.customerGiftQueryResult
        if (giftAccount == null || state.customerGiftDeductionAmount <= 0) {
            postSideEffect(SideEffect.ShowToast("请先查询客户赠送金", ToastType.ERROR))
            return@intent
        }
        if (state.orderId == 0) {
            postSideEffect(SideEffect.ShowToast("订单未创建", ToastType.ERROR))
            return@intent
        }
        if (giftAccount.status == 0) {
            postSideEffect(SideEffect.ShowToast("赠送金账户已冻结", ToastType.ERROR))
            return@intent
        }

        val payable = state.payablePrice.toDoubleOrNull() ?: 0.0
        // An index outside paymentMethods, including any index into an empty list, falls back to
        // cash.
        val activePaymentMethod = state.paymentMethods.getOrNull(state.activePaymentMethodIndex)
        val paymentMethod = activePaymentMethod?.id ?: PaymentMethodOption.CASH

        val finalPaymentMethod: String
        var cashPay = 0.0
        var wechatPay = 0.0
        var alipayPay = 0.0
        var memberPay = 0.0
        var memberPhone = ""
        var memberPassword = ""
        var weixinBarcode = ""
        var alipayBarcode = ""

        // The whole payablePrice goes to the one chosen method, and the other amounts stay 0.
        // Example: payable 45.5 with WeChat selected sends wechatPay 45.5 together with the stored
        // WeChat barcode and finalPaymentMethod "wechat"; an unrecognised method id is sent as
        // cash.
        when (paymentMethod) {
            PaymentMethodOption.WECHAT -> {
                wechatPay = payable
                weixinBarcode = state.wechatBarCode
                finalPaymentMethod = "wechat"
            }
            PaymentMethodOption.ALIPAY -> {
                alipayPay = payable
                alipayBarcode = state.alipayBarCode
                finalPaymentMethod = "alipay"
            }
            PaymentMethodOption.MEMBER_CARD -> {
                // A member is needed only when something is left to pay. With payable 0 the method
                // is still "member", but no member phone, password or amount is sent.
                if (payable > 0.0) {
                    val member = state.selectedMember
                    if (member == null) {
                        postSideEffect(SideEffect.ShowToast("请先选择会员", ToastType.ERROR))
                        return@intent
                    }
                    // A missing password opens the dialog and stops here.
                    // confirmMemberPasswordAndCheckout, when sent, sees the gift deduction and
                    // runs this method again with the typed input still in state.
                    if (member.has_pay_password && state.memberPasswordInput.isBlank()) {
                        reduce { state.copy(isMemberPasswordDialogShown = true) }
                        return@intent
                    }
                    memberPay = payable
                    memberPhone = member.phone
                    memberPassword = state.memberPasswordInput.trim()
                }
                finalPaymentMethod = "member"
            }
            else -> {
                cashPay = payable
                finalPaymentMethod = "cash"
            }
        }

        // The plate number is saved only after every local check has passed, so an early return
        // above leaves the order untouched.
        val syncPlateNumberResult = syncPlateNumberToOrder(state.orderId, state.plateNumber)
        if (syncPlateNumberResult?.isFailure == true) {
            postSideEffect(SideEffect.ShowError(
                syncPlateNumberResult.exceptionOrNull() ?: Exception("车牌号保存失败")
            ))
            return@intent
        }

        // orderId and memberId are widened to Long for this call; memberId is 0 when no member is
        // selected.
        CustomerGiftRepo.checkoutWithGift(
            orderId = state.orderId.toLong(),
            phone = giftAccount.phone,
            plateNumber = state.plateNumber,
            giftDeduction = state.customerGiftDeductionAmount,
            paymentMethod = finalPaymentMethod,
            cashPaid = cashPay,
            wechatPaid = wechatPay,
            alipayPaid = alipayPay,
            memberPaid = memberPay,
            memberId = state.selectedMember?.id?.toLong() ?: 0L,
            memberPhone = memberPhone,
            memberPassword = memberPassword,
            wechatAuthCode = weixinBarcode,
            alipayAuthCode = alipayBarcode
        )
            .onStart {
                reduce { state.copy(isCustomerGiftSearchLoading = true, customerGiftCheckoutMessage = "") }
            }
            .catch { e ->
                reduce {
                    state.copy(
                        isCustomerGiftSearchLoading = false,
                        customerGiftCheckoutMessage = e.message ?: "结账失败"
                    )
                }
            }
            .collect(CustomerGiftCheckoutCollector(this, this@CheckoutViewModel))
    }

    //****************************** 客户赠送金结束 **************************************

}
