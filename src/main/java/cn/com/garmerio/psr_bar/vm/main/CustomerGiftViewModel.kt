/*
 * Drives the customer gift screen: handleIntents turns each UI intent into a Job that edits state
 * with reduce, runs a Reducer through reduceWith, or collects a repository flow. Create, recharge
 * and adjust pass through a gate: the request method opens an admin password dialog and records a
 * pendingAction unless the merchant setting turns the password off. confirmAdminPassword then
 * checks the input, keeps it as verifiedAdminPassword and issues the matching Show intent. The
 * confirm methods check form fields, post an error toast on the first bad one, and send the kept
 * password with the repository call. Gift records come in three kinds, paged through recordType,
 * recordPage and recordHasMore.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CreateCustomerGiftRequest
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.network.repo.CustomerGiftRepo
import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * State holds the list, the selected gift, every dialog's inputs and the record paging fields;
 * handlers change it only through copy, so any field a handler does not name keeps its value.
 */
class CustomerGiftViewModel : BaseViewModel<CustomerGiftContract.State, CustomerGiftContract.Intent, CustomerGiftContract.SideEffect>() {
    override fun initialState(): CustomerGiftContract.State = CustomerGiftContract.State.initial()
    /**
     * LoadCustomerGifts and Search both reload from the first page, while LoadMoreCustomerGifts
     * passes false to append the next page.
     */
    override fun handleIntents(intent: CustomerGiftContract.Intent): Job = when (intent) {
        is CustomerGiftContract.Intent.LoadCustomerGifts -> loadCustomerGifts(true)
        is CustomerGiftContract.Intent.LoadMoreCustomerGifts -> loadCustomerGifts(false)
        is CustomerGiftContract.Intent.LoadMerchantSetting -> loadMerchantSetting()
        is CustomerGiftContract.Intent.OnKeywordChange -> reduceWith(KeywordChangeReducer(intent))
        is CustomerGiftContract.Intent.Search -> loadCustomerGifts(true)
        is CustomerGiftContract.Intent.OnCustomerGiftClick -> intent {
            val gift = intent.gift
            reduce {
                state.copy(
                    selectedGift = gift,
                    rechargePerUseLimit = gift.per_use_limit.toInt().toString(),
                )
            }
        }
        is CustomerGiftContract.Intent.RequestCreateCustomerGift -> requestCreate()
        is CustomerGiftContract.Intent.ShowCreateDialog -> intent { reduceResetForm() }
        is CustomerGiftContract.Intent.DismissCreateDialog -> intent { reduce { state.copy(isCreateDialogShown = false) } }
        is CustomerGiftContract.Intent.OnNewPhoneChange -> intent { reduce { state.copy(newPhone = intent.value) } }
        is CustomerGiftContract.Intent.OnNewCustomerNameChange -> intent { reduce { state.copy(newCustomerName = intent.value) } }
        is CustomerGiftContract.Intent.OnNewTotalAmountChange -> intent { reduce { state.copy(newTotalAmount = intent.value) } }
        is CustomerGiftContract.Intent.OnNewPerUseLimitChange -> intent { reduce { state.copy(newPerUseLimit = intent.value) } }
        is CustomerGiftContract.Intent.OnNewRemarkChange -> intent { reduce { state.copy(newRemark = intent.value) } }
        is CustomerGiftContract.Intent.ConfirmCreate -> createCustomerGift()
        is CustomerGiftContract.Intent.RequestRechargeCustomerGift -> requestRecharge()
        is CustomerGiftContract.Intent.ShowRechargeDialog -> reduceWith(SelectedGiftLimitReducer())
        is CustomerGiftContract.Intent.DismissRechargeDialog -> reduceWith(ResetReducer())
        is CustomerGiftContract.Intent.OnRechargeAmountChange -> reduceWith(RechargeAmountReducer(intent))
        is CustomerGiftContract.Intent.OnRechargePerUseLimitChange -> reduceWith(RechargePerUseLimitReducer(intent))
        is CustomerGiftContract.Intent.OnRechargeRemarkChange -> reduceWith(RechargeRemarkReducer(intent))
        is CustomerGiftContract.Intent.ConfirmRecharge -> confirmRecharge()
        is CustomerGiftContract.Intent.RequestAdjustCustomerGift -> requestAdjust()
        is CustomerGiftContract.Intent.ShowAdjustDialog -> reduceWith(ClearRechargeReducer())
        is CustomerGiftContract.Intent.DismissAdjustDialog -> reduceWith(ClearSelectionReducer())
        is CustomerGiftContract.Intent.OnAdjustmentTypeChange -> intent {
            reduce {
                state.copy(
                    adjustmentType = intent.type,
                    adjustmentAmount = if (intent.type == 3) (state.selectedGift?.remaining_amount?.toInt()?.toString() ?: "") else "",
                )
            }
        }
        is CustomerGiftContract.Intent.OnAdjustmentAmountChange -> intent { reduce { state.copy(adjustmentAmount = intent.value) } }
        is CustomerGiftContract.Intent.OnAdjustmentRemarkChange -> intent { reduce { state.copy(adjustmentRemark = intent.value) } }
        is CustomerGiftContract.Intent.ConfirmAdjust -> confirmAdjust()
        is CustomerGiftContract.Intent.OnAdminPasswordChange -> intent { reduce { state.copy(adminPasswordInput = intent.value) } }
        is CustomerGiftContract.Intent.DismissAdminPasswordDialog -> intent { reduceResetPendingAction() }
        is CustomerGiftContract.Intent.ConfirmAdminPassword -> confirmAdminPassword()
        is CustomerGiftContract.Intent.ShowUsageRecords -> showUsageRecords()
        is CustomerGiftContract.Intent.DismissUsageRecords -> intent { reduce { state.copy(isRecordPanelShown = false) } }
        is CustomerGiftContract.Intent.LoadMoreUsageRecords -> intent { loadUsageRecords(false) }
        is CustomerGiftContract.Intent.SwitchRecordType -> switchRecordType(intent.type)
        is CustomerGiftContract.Intent.LoadMoreRecords -> loadMoreRecords()
    }

    private fun loadMerchantSetting(): Job = intent {
        // getOrThrow turns a failed result into an exception so catch can show it; the toast falls
        // back to toString when the exception has no message. On failure merchantSetting keeps its
        // old value.
        SettingRepo.getMerchantSetting()
            .map { it.getOrThrow() }
            .catch { postSideEffect(CustomerGiftContract.SideEffect.ShowToast(it.message ?: it.toString(), ToastType.ERROR)) }
            .collect { setting -> reduce { state.copy(merchantSetting = setting) } }
    }

    /**
     * Reads the state flow directly, so it can be called outside a reduce block. It returns true
     * while no merchant setting is loaded, which keeps the password step on until the setting says
     * otherwise.
     */
    private fun needsCreateAdminPassword(): Boolean {
        val merchantSetting = container.stateFlow.value.merchantSetting
        return merchantSetting == null || merchantSetting.enable_create_member_password
    }

    private fun requestCreate(): Job = intent {
        // On the password path, adminPasswordInput is cleared so earlier input does not show up in
        // the dialog. CREATE is stored so confirmAdminPassword knows which dialog to open
        // afterwards.
        if (needsCreateAdminPassword()) {
            reduce {
                state.copy(
                    isAdminPasswordDialogShown = true,
                    adminPasswordInput = "",
                    pendingAction = CustomerGiftContract.State.PendingAction.CREATE,
                )
            }
        } else {
            setIntent(CustomerGiftContract.Intent.ShowCreateDialog)
        }
    }

    private fun requestRecharge(): Job = intent {
        // Recharge needs a selected gift; without one the intent ends with no state change and no
        // toast.
        if (state.selectedGift == null) return@intent
        if (needsCreateAdminPassword()) {
            reduce {
                state.copy(
                    isAdminPasswordDialogShown = true,
                    adminPasswordInput = "",
                    pendingAction = CustomerGiftContract.State.PendingAction.RECHARGE,
                )
            }
        } else {
            setIntent(CustomerGiftContract.Intent.ShowRechargeDialog)
        }
    }

    /**
     * The entry is trimmed before checking, so " 1234 " matches "1234". An empty entry gets its
     * own toast and does not count as a wrong password.
     */
    private fun confirmAdminPassword(): Job = intent {
        val inputPassword = state.adminPasswordInput.trim()
        if (inputPassword.isEmpty()) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_admin_password), ToastType.ERROR))
            return@intent
        }

        val setting = state.merchantSetting
        val expectedPassword = setting?.create_member_password.orEmpty()
        // When no setting is loaded, every entry is rejected. The entry is non-empty by this
        // point, so a missing or empty configured password can never match.
        if (setting == null || inputPassword != expectedPassword) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.admin_password_wrong), ToastType.ERROR))
            return@intent
        }

        // Read before the reduce below, because that reduce resets pendingAction to NONE.
        val action = state.pendingAction
        reduce {
            state.copy(
                isAdminPasswordDialogShown = false,
                adminPasswordInput = "",
                pendingAction = CustomerGiftContract.State.PendingAction.NONE,
                verifiedAdminPassword = inputPassword,
            )
        }

        // NONE means the dialog opened without a pending request, so a correct password only
        // closes it.
        when (action) {
            CustomerGiftContract.State.PendingAction.CREATE -> setIntent(CustomerGiftContract.Intent.ShowCreateDialog)
            CustomerGiftContract.State.PendingAction.RECHARGE -> setIntent(CustomerGiftContract.Intent.ShowRechargeDialog)
            CustomerGiftContract.State.PendingAction.ADJUST -> setIntent(CustomerGiftContract.Intent.ShowAdjustDialog)
            CustomerGiftContract.State.PendingAction.NONE -> Unit
        }
    }

    /**
     * The package-qualified name calls the top-level loadCustomerGifts rather than this member. It
     * receives the intent scope and the reset flag.
     */
    internal fun loadCustomerGifts(reset: Boolean): Job = intent { cn.com.garmerio.psr_bar.vm.main.loadCustomerGifts(this, reset) }

    /** Runs one of the Reducer classes beside this view model on an intent's syntax. */
    private fun reduceWith(reducer: Reducer): Job = intent { with(reducer) { invoke() } }

    private fun createCustomerGift(): Job = intent {
        if (state.newPhone.isBlank()) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_phone), ToastType.ERROR))
            return@intent
        }
        val totalAmount = state.newTotalAmount.toDoubleOrNull()
        if (totalAmount == null || totalAmount <= 0.0) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_valid_gift_amount), ToastType.ERROR))
            return@intent
        }
        // 未填写单次限额时默认 50
        val perUseLimit = state.newPerUseLimit.toDoubleOrNull() ?: 50.0
        if (perUseLimit <= 0.0) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_valid_per_use_limit), ToastType.ERROR))
            return@intent
        }
        // The setting is checked again at submit time, and the kept password is sent only if the
        // setting still asks for it; otherwise an empty string is sent.
        val adminPassword = if (needsCreateAdminPassword()) {
            state.verifiedAdminPassword
        } else {
            ""
        }
        // Phone, name and remark are trimmed here, so a padded phone that passed the blank check
        // is sent without its spaces.
        CustomerGiftRepo.create(
            CreateCustomerGiftRequest(
                phone = state.newPhone.trim(),
                customer_name = state.newCustomerName.trim(),
                total_amount = totalAmount,
                per_use_limit = perUseLimit,
                admin_password = adminPassword,
                remark = state.newRemark.trim(),
            )
        )
            .onStart(CreateCustomerGiftStart(this))
            .catch(CreateCustomerGiftError(this))
            .collect(CreateCustomerGiftCollector(this, this@CustomerGiftViewModel))
    }

    /**
     * Both recharge and adjust act on state.selectedGift, which the gift click sets and
     * refreshSelected replaces after an update.
     */
    private fun confirmRecharge(): Job = intent {
        val selectedGift = state.selectedGift ?: return@intent
        val amount = state.rechargeAmount.toDoubleOrNull()
        if (amount == null || amount <= 0.0) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_valid_add_amount), ToastType.ERROR))
            return@intent
        }
        // A blank or unparseable limit falls back to the gift's current limit; with an empty field
        // and a gift limit of 30.0, 30.0 is sent.
        val perUseLimit = state.rechargePerUseLimit.toDoubleOrNull() ?: selectedGift.per_use_limit
        if (perUseLimit <= 0.0) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_valid_per_use_limit), ToastType.ERROR))
            return@intent
        }
        val adminPassword = if (needsCreateAdminPassword()) {
            state.verifiedAdminPassword
        } else {
            ""
        }
        CustomerGiftRepo.addGift(
            id = selectedGift.id,
            amount = amount,
            perUseLimit = perUseLimit,
            adminPassword = adminPassword,
            remark = state.rechargeRemark.trim(),
        )
            .onStart { startConfirmRechargeLoading() }
            .catch { showConfirmRechargeError(it) }
            .collect(CustomerGiftRechargeCollector(this, this@CustomerGiftViewModel))
    }

    private fun requestAdjust(): Job = intent {
        // Same flow as requestRecharge, with ADJUST stored as the pending action.
        if (state.selectedGift == null) return@intent
        if (needsCreateAdminPassword()) {
            reduce {
                state.copy(
                    isAdminPasswordDialogShown = true,
                    adminPasswordInput = "",
                    pendingAction = CustomerGiftContract.State.PendingAction.ADJUST,
                )
            }
        } else {
            setIntent(CustomerGiftContract.Intent.ShowAdjustDialog)
        }
    }

    private fun confirmAdjust(): Job = intent {
        val selectedGift = state.selectedGift ?: return@intent
        val adjustmentType = state.adjustmentType
        // 类型 3 按剩余金额全额调整
        val amount = if (adjustmentType == 3) {
            selectedGift.remaining_amount
        } else {
            state.adjustmentAmount.toDoubleOrNull()
        }
        if (amount == null || amount <= 0.0) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_valid_adjustment_amount), ToastType.ERROR))
            return@intent
        }
        // An adjustment needs a remark, while create and recharge accept an empty one.
        if (state.adjustmentRemark.trim().isBlank()) {
            postSideEffect(CustomerGiftContract.SideEffect.ShowToast(LocalSettingUtils.appContext.getString(R.string.please_input_adjustment_remark), ToastType.ERROR))
            return@intent
        }
        val adminPassword = if (needsCreateAdminPassword()) {
            state.verifiedAdminPassword
        } else {
            ""
        }
        // The arguments are positional: id, amount, type, password, then the trimmed remark.
        CustomerGiftRepo.adjust(selectedGift.id, amount, adjustmentType, adminPassword, state.adjustmentRemark.trim())
            .onStart { startConfirmAdjustLoading() }
            .catch { showConfirmAdjustError(it) }
            .collect(ConfirmAdjustCollector(this, this@CustomerGiftViewModel))
    }

    private fun showUsageRecords(): Job = intent {
        // Opening the panel always starts on record type 0 with all three lists emptied, so
        // records from a previously opened gift are not shown.
        reduce {
            state.copy(
                isRecordPanelShown = true,
                recordType = 0,
                usageRecords = emptyList(),
                rechargeRecords = emptyList(),
                adjustmentRecords = emptyList(),
                recordPage = 1,
                recordHasMore = true,
            )
        }
        // This calls the usage loader directly with reset true, so it does not go through the
        // guard in loadMoreRecords.
        loadUsageRecords(true)
    }

    /**
     * Replaces both the selected gift and the list entry with the same id, so the list and the
     * open dialog show the same figures. If no entry has that id, the list stays as it was.
     */
    internal fun refreshSelected(updated: CustomerGift): Job = intent {
        reduce {
            state.copy(
                selectedGift = updated,
                customerGifts = state.customerGifts.map { if (it.id == updated.id) updated else it },
            )
        }
    }

    private fun switchRecordType(type: Int): Job = intent {
        // Only the paging fields are reset here; the loader called next with reset true decides
        // what happens to the list already shown.
        reduce {
            state.copy(
                recordType = type,
                recordPage = 1,
                recordHasMore = true,
            )
        }
        // 触发加载
        loadMoreRecords(reset = true)
    }

    /**
     * Types 0, 1 and 2 map to the usage, recharge and adjustment loaders; any other recordType
     * loads nothing.
     */
    private fun loadMoreRecords(reset: Boolean = false): Job = intent {
        if (state.selectedGift == null) return@intent
        // Paging on with reset false stops when no more pages are reported or a load is still
        // running. reset true skips this check so switching type always loads.
        if (!reset && (!state.recordHasMore || state.isRecordLoading)) return@intent
        when (state.recordType) {
            0 -> loadUsageRecords(reset)
            1 -> loadRechargeRecords(reset)
            2 -> loadAdjustmentRecords(reset)
        }
    }
}
