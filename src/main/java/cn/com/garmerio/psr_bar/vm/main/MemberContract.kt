/*
 * Defines the member-management screen's contract in a unidirectional pattern: the screen sends
 * Intent objects, a consumer turns them into new immutable State copies, and one-off SideEffect
 * values carry toasts and errors. State holds the whole screen in one place. This covers the paged
 * member list and search, the selected member, several dialogs with their form text, the record
 * panel with its paging and date range, merchant settings, and an admin-password gate.
 * PendingAction records which flow is parked behind that gate. Form fields stay raw strings so
 * text input can hold partial or invalid values until a confirm intent is handled.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.data.MemberBalanceRecordItem
import cn.com.garmerio.psr_bar.data.MemberBillItem
import cn.com.garmerio.psr_bar.data.MemberPointRecordItem
import cn.com.garmerio.psr_bar.data.MerchantSetting

/**
 * Abstract holder only, used as a namespace that groups the three nested contract types for this
 * screen.
 */
abstract class MemberContract {

    /**
     * One immutable snapshot of the screen, changed by copy. The member list and the record list
     * each keep their own page, total and hasMore, so paging one does not disturb the other.
     * Amounts, point deltas and dates are kept as text, for example newBalance starts as "0" and
     * rechargeAmount as "".
     */
    data class State(
        val isLoading: Boolean = false,
        val keyword: String = "",
        val members: List<Member> = emptyList(),
        val total: Int = 0,
        val page: Int = 1,
        val hasMore: Boolean = true,
        val lastSyncTimeMs: Long = 0L,
        // 选中的会员
        val selectedMember: Member? = null,
        // 弹窗显示状态
        val isCreateDialogShown: Boolean = false,
        val isRechargeDialogShown: Boolean = false,
        val isAdjustPointsDialogShown: Boolean = false,
        val isDeleteConfirmShown: Boolean = false,
        // 新建会员表单
        val newMemberNo: String = "",
        val newPhone: String = "",
        val newName: String = "",
        val newPassword: String = "",
        val newPasswordConfirm: String = "",
        val newBalance: String = "0",
        // 支付密码弹窗
        val isPayPasswordDialogShown: Boolean = false,
        val payPasswordInput: String = "",
        val payPasswordConfirm: String = "",
        val isPayPasswordSubmitting: Boolean = false,
        // 充值表单
        val rechargeAmount: String = "",
        val rechargeGiftAmount: String = "",
        val adjustPointsDelta: String = "",
        val adjustPointsRemark: String = "",    // 调整积分弹窗备注
        // 记录面板
        val activeRecordTab: Int = 0,
        val recordStartDate: String = sevenDaysAgoStr(),
        val recordEndDate: String = todayStr(),
        val isRecordPanelShown: Boolean = false,   // 默认收起
        val isRecordLoading: Boolean = false,
        // 记录数据
        val balanceRecords: List<MemberBalanceRecordItem> = emptyList(),
        val pointRecords: List<MemberPointRecordItem> = emptyList(),
        val billRecords: List<MemberBillItem> = emptyList(),
        val recordTotal: Int = 0,
        val recordPage: Int = 1,
        val recordHasMore: Boolean = true,
        val recordInitialLoaded: Boolean = false,
        // 日期选择器
        val isStartDatePickerShown: Boolean = false,
        val isEndDatePickerShown: Boolean = false,
        // 当前商户设置
        val merchantSetting: MerchantSetting? = null,
        // 管理员密码弹窗
        val isAdminPasswordDialogShown: Boolean = false,
        val adminPasswordInput: String = "",
        val pendingAction: PendingAction = PendingAction.NONE
    ) : BaseContract.UiState {
        companion object {
            /**
             * Kotlin evaluates default arguments on every constructor call, so each initial()
             * recomputes recordStartDate and recordEndDate from the current date.
             */
            fun initial() = State()
        }

        // 管理员密码验证通过后待执行的操作
        enum class PendingAction { NONE, CREATE_MEMBER, RECHARGE }
    }

    /**
     * Every user action or load request the screen can send; field-change intents carry the new
     * raw text for one form field.
     */
    sealed class Intent : BaseContract.Intent {
        // 加载会员列表
        data object LoadMembers : Intent()
        data object Search : Intent()
        /**
         * Carries only the typed text; Search is the separate intent that runs a query on it.
         */
        data class OnKeywordChange(val value: String) : Intent()
        /**
         * Meant for the next page of the member list, paired with page and hasMore in State.
         */
        data object LoadMoreMembers : Intent()
        // 选择会员
        data class OnMemberClick(val member: Member) : Intent()
        // 新建会员
        data object ShowCreateDialog : Intent()
        data object DismissCreateDialog : Intent()
        /**
         * Distinct from ConfirmCreate, giving a request step that can be parked as
         * PendingAction.CREATE_MEMBER behind the admin-password dialog.
         */
        data object RequestCreateMember : Intent()
        data class OnNewMemberNoChange(val value: String) : Intent()
        data class OnNewPhoneChange(val value: String) : Intent()
        data class OnNewNameChange(val value: String) : Intent()
        data class OnNewPasswordChange(val value: String) : Intent()
        data class OnNewPasswordConfirmChange(val value: String) : Intent()
        data class OnNewBalanceChange(val value: String) : Intent()
        data object ConfirmCreate : Intent()
        // 充值
        data object ShowRechargeDialog : Intent()
        data object DismissRechargeDialog : Intent()
        data class OnRechargeAmountChange(val value: String) : Intent()
        data class OnRechargeGiftAmountChange(val value: String) : Intent()
        /**
         * Request step for recharge, matching PendingAction.RECHARGE, while ConfirmRecharge is the
         * separate submit intent.
         */
        data object RequestRecharge : Intent()
        data object ConfirmRecharge : Intent()
        // 调整积分
        data object ShowAdjustPointsDialog : Intent()
        data object DismissAdjustPointsDialog : Intent()
        data class OnAdjustPointsDeltaChange(val value: String) : Intent()
        data class OnAdjustPointsRemarkChange(val value: String) : Intent()
        data object ConfirmAdjustPoints : Intent()
        // 删除
        data object ShowDeleteConfirm : Intent()
        data object DismissDeleteConfirm : Intent()
        data object ConfirmDelete : Intent()
        // 支付密码弹窗
        data object ShowPayPasswordDialog : Intent()
        data object DismissPayPasswordDialog : Intent()
        data class OnPayPasswordChange(val value: String) : Intent()
        data class OnPayPasswordConfirmChange(val value: String) : Intent()
        data object ConfirmPayPassword : Intent()
        // 记录面板
        data object DismissRecordPanel : Intent()
        data object LoadMoreRecords : Intent()
        /**
         * Opens the record panel on the given tab index, which is stored in activeRecordTab.
         */
        data class ShowRecordPanel(val tab: Int) : Intent()
        /**
         * Changes activeRecordTab while the panel is already open; the index is an Int with no
         * range enforced by this type.
         */
        data class SwitchRecordTab(val tab: Int) : Intent()
        /**
         * Dates travel as strings, in the same form as the recordStartDate and recordEndDate
         * defaults.
         */
        data class OnStartDateChange(val date: String) : Intent()
        data class OnEndDateChange(val date: String) : Intent()
        // 日期选择器
        data object ShowStartDatePicker : Intent()
        data object DismissStartDatePicker : Intent()
        data object ShowEndDatePicker : Intent()
        data object DismissEndDatePicker : Intent()
        // 清空支付密码输入
        data object ClearPayPassword : Intent()
        // 管理员密码弹窗
        data object DismissAdminPasswordDialog : Intent()
        data class OnAdminPasswordChange(val value: String) : Intent()
        /**
         * Submits adminPasswordInput so that whatever pendingAction holds can go ahead.
         */
        data object ConfirmAdminPassword : Intent()
        // 加载商户设置
        data object LoadMerchantSetting : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * One-off message with a ToastType, kept out of State so it is not shown again when the
         * state is re-collected.
         */
        data class ShowToast(val msg: String, val type: ToastType) : SideEffect()
        /**
         * Carries the raw Throwable so the screen decides how to present the failure.
         */
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
