/*
 * The member-management view model, with the helpers that produce default yyyy-MM-dd date strings
 * for today and for seven days back.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CreateMemberRequest
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import cn.com.garmerio.psr_bar.network.repo.SettingRepo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

internal fun todayStr(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

internal fun sevenDaysAgoStr(): String {
    val cal = Calendar.getInstance()
    // Subtracting from the day of the year rolls over month and year boundaries in the default
    // time zone.
    cal.add(Calendar.DAY_OF_YEAR, -7)
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.time)
}

/**
 * 会员管理 ViewModel
 */
class MemberViewModel : BaseViewModel<MemberContract.State, MemberContract.Intent, MemberContract.SideEffect>() {
    override fun initialState(): MemberContract.State = MemberContract.State.initial()

    override fun handleIntents(intent: MemberContract.Intent): Job =
        when (intent) {
            // ── 列表相关 ──
            is MemberContract.Intent.LoadMembers -> loadMembers(reset = true)
            is MemberContract.Intent.LoadMoreMembers -> loadMembers(reset = false)
            is MemberContract.Intent.OnKeywordChange -> intent { reduce { state.copy(keyword = intent.value) } }
            is MemberContract.Intent.Search -> loadMembers(reset = true)
            is MemberContract.Intent.OnMemberClick -> intent { reduce { state.copy(selectedMember = intent.member) } }

            // ── 新建会员 ──
            is MemberContract.Intent.ShowCreateDialog -> intent { reduce { state.copy(isCreateDialogShown = true, newMemberNo = "", newPhone = "", newName = "", newPassword = "", newPasswordConfirm = "", newBalance = "0") } }
            is MemberContract.Intent.DismissCreateDialog -> intent { reduce { state.copy(isCreateDialogShown = false) } }
            is MemberContract.Intent.OnNewMemberNoChange -> intent { reduce { state.copy(newMemberNo = intent.value) } }
            is MemberContract.Intent.OnNewPhoneChange -> intent { reduce { state.copy(newPhone = intent.value) } }
            is MemberContract.Intent.OnNewNameChange -> intent { reduce { state.copy(newName = intent.value) } }
            is MemberContract.Intent.OnNewPasswordChange -> intent { reduce { state.copy(newPassword = intent.value) } }
            is MemberContract.Intent.OnNewPasswordConfirmChange -> intent { reduce { state.copy(newPasswordConfirm = intent.value) } }
            is MemberContract.Intent.OnNewBalanceChange -> intent { reduce { state.copy(newBalance = intent.value) } }
            is MemberContract.Intent.ConfirmCreate -> createMember()

            // ── 充值 ──
            is MemberContract.Intent.ShowRechargeDialog -> intent { reduce { state.copy(isRechargeDialogShown = true, rechargeAmount = "", rechargeGiftAmount = "") } }
            is MemberContract.Intent.DismissRechargeDialog -> intent { reduce { state.copy(isRechargeDialogShown = false) } }
            is MemberContract.Intent.OnRechargeAmountChange -> intent { reduce { state.copy(rechargeAmount = intent.value) } }
            is MemberContract.Intent.OnRechargeGiftAmountChange -> intent { reduce { state.copy(rechargeGiftAmount = intent.value) } }
            is MemberContract.Intent.ConfirmRecharge -> confirmRecharge()

            // ── 调整积分 ──
            is MemberContract.Intent.ShowAdjustPointsDialog -> intent { reduce { state.copy(isAdjustPointsDialogShown = true, adjustPointsDelta = "", adjustPointsRemark = "") } }
            is MemberContract.Intent.DismissAdjustPointsDialog -> intent { reduce { state.copy(isAdjustPointsDialogShown = false) } }
            is MemberContract.Intent.OnAdjustPointsDeltaChange -> intent { reduce { state.copy(adjustPointsDelta = intent.value) } }
            is MemberContract.Intent.OnAdjustPointsRemarkChange -> intent { reduce { state.copy(adjustPointsRemark = intent.value) } }
            is MemberContract.Intent.ConfirmAdjustPoints -> confirmAdjustPoints()

            // ── 支付密码 ──
            is MemberContract.Intent.ShowPayPasswordDialog -> intent { reduce { state.copy(isPayPasswordDialogShown = true, payPasswordInput = "", payPasswordConfirm = "") } }
            is MemberContract.Intent.DismissPayPasswordDialog -> intent { reduce { state.copy(isPayPasswordDialogShown = false) } }
            is MemberContract.Intent.OnPayPasswordChange -> intent { reduce { state.copy(payPasswordInput = intent.value) } }
            is MemberContract.Intent.OnPayPasswordConfirmChange -> intent { reduce { state.copy(payPasswordConfirm = intent.value) } }
            is MemberContract.Intent.ConfirmPayPassword -> confirmPayPassword()
            is MemberContract.Intent.ClearPayPassword -> clearPayPassword()

            // ── 删除确认 ──
            is MemberContract.Intent.ShowDeleteConfirm -> intent { reduce { state.copy(isDeleteConfirmShown = true) } }
            is MemberContract.Intent.DismissDeleteConfirm -> intent { reduce { state.copy(isDeleteConfirmShown = false) } }
            is MemberContract.Intent.ConfirmDelete -> confirmDelete()

            // ── 记录面板 ──
            is MemberContract.Intent.ShowRecordPanel -> showRecordPanel(intent.tab)
            is MemberContract.Intent.DismissRecordPanel -> intent { reduce { state.copy(isRecordPanelShown = false) } }
            is MemberContract.Intent.SwitchRecordTab -> switchRecordTab(intent.tab)
            is MemberContract.Intent.OnStartDateChange -> intent {
                reduce { state.copy(recordStartDate = intent.date, isStartDatePickerShown = false) }
                loadRecords(reset = true)
            }
            is MemberContract.Intent.OnEndDateChange -> intent {
                reduce { state.copy(recordEndDate = intent.date, isEndDatePickerShown = false) }
                loadRecords(reset = true)
            }
            is MemberContract.Intent.ShowStartDatePicker -> intent { reduce { state.copy(isStartDatePickerShown = true) } }
            is MemberContract.Intent.DismissStartDatePicker -> intent { reduce { state.copy(isStartDatePickerShown = false) } }
            is MemberContract.Intent.ShowEndDatePicker -> intent { reduce { state.copy(isEndDatePickerShown = true) } }
            is MemberContract.Intent.DismissEndDatePicker -> intent { reduce { state.copy(isEndDatePickerShown = false) } }
            is MemberContract.Intent.LoadMoreRecords -> loadRecords(reset = false)

            // ── 商家设置 ──
            is MemberContract.Intent.LoadMerchantSetting -> loadMerchantSetting()
            // ── 管理员密码二次验证 ──
            is MemberContract.Intent.RequestCreateMember -> requestCreateMember()
            is MemberContract.Intent.RequestRecharge -> requestRecharge()
            is MemberContract.Intent.OnAdminPasswordChange -> intent { reduce { state.copy(adminPasswordInput = intent.value) } }
            is MemberContract.Intent.ConfirmAdminPassword -> confirmAdminPassword()
            is MemberContract.Intent.DismissAdminPasswordDialog -> intent { reduce { state.copy(isAdminPasswordDialogShown = false, adminPasswordInput = "", pendingAction = MemberContract.State.PendingAction.NONE) } }
        }

    // ==================== 加载会员列表 ====================

    fun loadMembers(reset: Boolean): Job =
        intent {
            // The paging, its guards and the error handling are LoadMembers.kt's.
            cn.com.garmerio.psr_bar.vm.main.loadMembers(this, reset)
        }

    // ==================== 新建会员 ====================

    private fun createMember(): Job =
        intent {
            val current = state
            if (current.newMemberNo.isBlank() || current.newPhone.isBlank() || current.newName.isBlank()) {
                postSideEffect(MemberContract.SideEffect.ShowToast("请填写完整信息", ToastType.ERROR))
                return@intent
            }
            if (current.newPassword.isNotBlank() && current.newPassword != current.newPasswordConfirm) {
                postSideEffect(MemberContract.SideEffect.ShowToast("两次密码不一致", ToastType.ERROR))
                return@intent
            }

            MemberRepo.create(CreateMemberRequest(
                member_no = current.newMemberNo,
                phone = current.newPhone,
                name = current.newName,
                pay_password = current.newPassword,
                balance = current.newBalance.toDoubleOrNull() ?: 0.0,
                // 仅在商家开启建会员密码时携带该密码
                admin_password = current.merchantSetting
                    ?.takeIf { it.enable_create_member_password }
                    ?.create_member_password ?: ""
            ))
                .onStart { CreateMemberOnStart(this@intent).invoke(this) }
                .catch { e -> CreateMemberOnError(this@intent).invoke(this, e) }
                .collect(CreateMemberCollector(this, this@MemberViewModel))
        }

    // ==================== 充值 ====================

    private fun confirmRecharge(): Job =
        intent {
            val member = state.selectedMember ?: return@intent
            val amount = state.rechargeAmount.toDoubleOrNull()
            if (amount == null || amount <= 0.0) {
                postSideEffect(MemberContract.SideEffect.ShowToast("请输入有效金额", ToastType.ERROR))
                return@intent
            }

            // 仅在商家开启充值密码时携带该密码
            val rechargePassword = state.merchantSetting
                ?.takeIf { it.enable_recharge_password }
                ?.recharge_password ?: ""

            MemberRepo.recharge(member.id, amount, state.rechargeGiftAmount.toDoubleOrNull() ?: 0.0, rechargePassword)
                .onStart { showRechargeLoading() }
                .catch { showRechargeError(it) }
                .collect(ConfirmRechargeCollector(this, this@MemberViewModel))
        }

    // ==================== 调整积分 ====================

    private fun confirmAdjustPoints(): Job =
        intent {
            val member = state.selectedMember ?: return@intent
            val delta = state.adjustPointsDelta.toIntOrNull() ?: run {
                postSideEffect(MemberContract.SideEffect.ShowToast("请输入有效积分", ToastType.ERROR))
                return@intent
            }

            MemberRepo.adjustPoints(member.id, delta, state.adjustPointsRemark)
                .onStart { setAdjustPointsLoading() }
                .catch { handleAdjustPointsError(it) }
                .collect(AdjustPointsResultCollector(this, this@MemberViewModel))
        }

    // ==================== 支付密码 ====================

    // The checks (4-32 characters, typed twice) and the call are ConfirmPayPasswordIntent.kt's.
    private fun confirmPayPassword(): Job =
        intent { confirmPayPasswordIntent() }

    private fun clearPayPassword(): Job =
        intent { clearPayPasswordIntent() }

    // ==================== 删除 ====================

    private fun confirmDelete(): Job =
        intent {
            val member = state.selectedMember ?: return@intent

            MemberRepo.delete(member.id)
                .onStart { with(ConfirmDeleteLoadingBlock(this@intent)) { invoke() } }
                .catch { e -> with(ConfirmDeleteErrorBlock(this@intent)) { invoke(e) } }
                .collect(DeleteResultCollector(this, this@MemberViewModel))
        }

    // ==================== 会员记录 ====================

    private fun showRecordPanel(tab: Int): Job =
        intent {
            reduce { state.copy(isRecordPanelShown = true, activeRecordTab = tab, billRecords = emptyList(), balanceRecords = emptyList(), pointRecords = emptyList(), recordPage = 1, recordHasMore = true) }
            loadRecords(reset = true)
        }

    private fun switchRecordTab(tab: Int): Job =
        intent {
            reduce { state.copy(activeRecordTab = tab, billRecords = emptyList(), balanceRecords = emptyList(), pointRecords = emptyList(), recordPage = 1, recordHasMore = true) }
            loadRecords(reset = true)
        }

    // Balance, point or bill records by the active tab: LoadRecordsIntent.kt.
    private fun loadRecords(reset: Boolean): Job =
        intent { loadRecordsIntent(this, reset) }

    // ==================== 刷新选中会员 ====================

    /**
     * 用更新后的会员数据刷新选中会员
     */
    fun refreshSelected(updated: Member): Job =
        intent {
            reduce { state.copy(selectedMember = updated) }
            // The member's row in the list shows the change too.
            refreshSelectedIntent(this, updated)
        }

    // ==================== 商家设置 ====================

    private fun loadMerchantSetting(): Job =
        intent {
            SettingRepo.getMerchantSetting()
                .map { it.getOrThrow() }
                .onStart { }
                .catch { postSideEffect(MemberContract.SideEffect.ShowToast("商家设置加载失败", ToastType.ERROR)) }
                .collect { setting ->
                    reduce { state.copy(merchantSetting = setting) }
                }
        }

    // ==================== 管理员密码二次验证 ====================

    /**
     * 请求创建会员（如果商家开启密码则弹出验证框，否则直接弹出创建框）
     */
    private fun requestCreateMember(): Job =
        intent {
            val setting = state.merchantSetting
            if (setting == null) {
                postSideEffect(MemberContract.SideEffect.ShowToast("商家设置加载失败，请重试", ToastType.ERROR))
                loadMerchantSetting()
                return@intent
            }
            if (setting.enable_create_member_password) {
                reduce {
                    state.copy(
                        isAdminPasswordDialogShown = true,
                        adminPasswordInput = "",
                        pendingAction = MemberContract.State.PendingAction.CREATE_MEMBER
                    )
                }
            } else {
                setIntent(MemberContract.Intent.ShowCreateDialog)
            }
        }

    /**
     * 请求充值（如果商家开启密码则弹出验证框，否则直接弹出充值框）
     */
    private fun requestRecharge(): Job =
        intent {
            val setting = state.merchantSetting
            if (setting == null) {
                postSideEffect(MemberContract.SideEffect.ShowToast("商家设置加载失败，请重试", ToastType.ERROR))
                loadMerchantSetting()
                return@intent
            }
            if (setting.enable_recharge_password) {
                reduce {
                    state.copy(
                        isAdminPasswordDialogShown = true,
                        adminPasswordInput = "",
                        pendingAction = MemberContract.State.PendingAction.RECHARGE
                    )
                }
            } else {
                setIntent(MemberContract.Intent.ShowRechargeDialog)
            }
        }

    /**
     * 验证管理员密码
     */
    private fun confirmAdminPassword(): Job =
        intent {
            val inputPassword = state.adminPasswordInput.trim()
            val setting = state.merchantSetting
            if (setting == null) return@intent

            val isValid = when (state.pendingAction) {
                MemberContract.State.PendingAction.CREATE_MEMBER ->
                    inputPassword == setting.create_member_password
                MemberContract.State.PendingAction.RECHARGE ->
                    inputPassword == setting.recharge_password
                else -> false
            }

            if (!isValid) {
                postSideEffect(MemberContract.SideEffect.ShowToast("管理员密码错误", ToastType.ERROR))
                return@intent
            }

            // 密码正确，关闭验证弹窗，执行原操作
            reduce {
                state.copy(
                    isAdminPasswordDialogShown = false,
                    adminPasswordInput = ""
                )
            }

            when (state.pendingAction) {
                MemberContract.State.PendingAction.CREATE_MEMBER -> setIntent(MemberContract.Intent.ShowCreateDialog)
                MemberContract.State.PendingAction.RECHARGE -> setIntent(MemberContract.Intent.ShowRechargeDialog)
                else -> {}
            }

            reduce { state.copy(pendingAction = MemberContract.State.PendingAction.NONE) }
        }
}
