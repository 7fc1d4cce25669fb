/*
 * Describes one screen that manages customer gift balances as three nested types. Intents carry
 * user actions and form edits in, State holds everything the screen renders, and SideEffects carry
 * toasts and errors out. The customer gift list and the record panel each keep their own page
 * counter and more-to-load flag. Form inputs are held as raw strings. pendingAction has one value
 * for each of create, recharge and adjust, plus NONE.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.data.CustomerGiftAdjustmentRecord
import cn.com.garmerio.psr_bar.data.CustomerGiftRechargeRecord
import cn.com.garmerio.psr_bar.data.CustomerGiftUsageRecord
import cn.com.garmerio.psr_bar.data.MerchantSetting

/**
 * Has no members of its own and only groups State, Intent and SideEffect under one name.
 */
abstract class CustomerGiftContract {

    /**
     * Every field has a default, so State() is a complete starting screen. It is not loading, has
     * an empty list, and is on page 1 with hasMore true, so the first load is not blocked. Amounts
     * and limits are Strings so a text field can hold partial input such as "" or "12." without
     * parsing. Both per-use limits start at "50".
     */
    data class State(
        val isLoading: Boolean = false,
        val keyword: String = "",
        val customerGifts: List<CustomerGift> = emptyList(),
        val total: Int = 0,
        val page: Int = 1,
        val hasMore: Boolean = true,
        val selectedGift: CustomerGift? = null,
        val isCreateDialogShown: Boolean = false,
        val isRechargeDialogShown: Boolean = false,
        val isRecordPanelShown: Boolean = false,
        val recordType: Int = 0,
        val isRecordLoading: Boolean = false,
        val usageRecords: List<CustomerGiftUsageRecord> = emptyList(),
        val rechargeRecords: List<CustomerGiftRechargeRecord> = emptyList(),
        val adjustmentRecords: List<CustomerGiftAdjustmentRecord> = emptyList(),
        val recordTotal: Int = 0,
        val recordPage: Int = 1,
        val recordHasMore: Boolean = true,
        val newPhone: String = "",
        val newCustomerName: String = "",
        val newTotalAmount: String = "",
        val newPerUseLimit: String = "50",
        val newRemark: String = "",
        val rechargeAmount: String = "",
        val rechargePerUseLimit: String = "50",
        val rechargeRemark: String = "",
        val isAdjustDialogShown: Boolean = false,
        val adjustmentType: Int = 1,
        val adjustmentAmount: String = "",
        val adjustmentRemark: String = "",
        val merchantSetting: MerchantSetting? = null,
        val isAdminPasswordDialogShown: Boolean = false,
        val adminPasswordInput: String = "",
        val pendingAction: PendingAction = PendingAction.NONE,
        val verifiedAdminPassword: String = ""
    ) : BaseContract.UiState {

        // NONE means no create, recharge or adjust is waiting.
        enum class PendingAction {
            NONE, CREATE, RECHARGE, ADJUST
        }

        companion object {
            /**
             * Returns the same value as State() with every default.
             */
            fun initial(): State = State()
        }
    }

    /**
     * Each On…Change intent carries the field's full new text, not a delta. Data objects carry no
     * payload.
     */
    sealed class Intent : BaseContract.Intent {
        data object LoadCustomerGifts : Intent()
        data object LoadMoreCustomerGifts : Intent()
        data object LoadMerchantSetting : Intent()
        data class OnKeywordChange(val keyword: String) : Intent()
        data object Search : Intent()
        data class OnCustomerGiftClick(val gift: CustomerGift) : Intent()
        data object ShowCreateDialog : Intent()
        data object DismissCreateDialog : Intent()
        data class OnNewPhoneChange(val value: String) : Intent()
        data class OnNewCustomerNameChange(val value: String) : Intent()
        data class OnNewTotalAmountChange(val value: String) : Intent()
        data class OnNewPerUseLimitChange(val value: String) : Intent()
        data class OnNewRemarkChange(val value: String) : Intent()
        data object ConfirmCreate : Intent()
        data class OnRechargeAmountChange(val value: String) : Intent()
        data class OnRechargePerUseLimitChange(val value: String) : Intent()
        data class OnRechargeRemarkChange(val value: String) : Intent()
        data object ShowAdjustDialog : Intent()
        data object DismissAdjustDialog : Intent()
        data class OnAdjustmentTypeChange(val type: Int) : Intent()
        data class OnAdjustmentAmountChange(val value: String) : Intent()
        data class OnAdjustmentRemarkChange(val value: String) : Intent()
        data object ConfirmAdjust : Intent()
        data object ShowRechargeDialog : Intent()
        data object DismissRechargeDialog : Intent()
        data object ConfirmRecharge : Intent()
        data object ShowUsageRecords : Intent()

        data object DismissUsageRecords : Intent()
        /**
         * type is the same Int kind stored in State.recordType, which starts at 0.
         */
        data class SwitchRecordType(val type: Int) : Intent()
        data object LoadMoreRecords : Intent()
        data object LoadMoreUsageRecords : Intent()
        data object DismissAdminPasswordDialog : Intent()
        data class OnAdminPasswordChange(val value: String) : Intent()
        data object ConfirmAdminPassword : Intent()
        data object RequestCreateCustomerGift : Intent()
        data object RequestRechargeCustomerGift : Intent()
        data object RequestAdjustCustomerGift : Intent()
    }

    /**
     * Kept apart from State, so a toast or error is not part of the screen snapshot. ShowError
     * carries the Throwable itself rather than a message.
     */
    sealed class SideEffect : BaseContract.SideEffect {
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
