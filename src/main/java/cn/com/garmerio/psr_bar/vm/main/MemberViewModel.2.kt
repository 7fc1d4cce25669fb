package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CreateMemberRequest
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import cn.com.garmerio.psr_bar.network.repo.MerchantSettingRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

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
            is MemberContract.Intent.OnKeywordChange -> intent { reduce { state.copy(keyword = intent.keyword) } }
            is MemberContract.Intent.Search -> loadMembers(reset = true)
            is MemberContract.Intent.OnMemberClick -> intent { reduce { state.copy(selectedMember = intent.member) } }

            // ── 新建会员 ──
            is MemberContract.Intent.ShowCreateDialog -> intent { reduce { state.copy(showCreateDialog = true, newMemberNo = "", newPhone = "", newName = "", newPassword = "", newPasswordConfirm = "", newBalance = "0") } }
            is MemberContract.Intent.DismissCreateDialog -> intent { reduce { state.copy(showCreateDialog = false) } }
            is MemberContract.Intent.OnNewMemberNoChange -> intent { reduce { state.copy(newMemberNo = intent.value) } }
            is MemberContract.Intent.OnNewPhoneChange -> intent { reduce { state.copy(newPhone = intent.value) } }
            is MemberContract.Intent.OnNewNameChange -> intent { reduce { state.copy(newName = intent.value) } }
            is MemberContract.Intent.OnNewPasswordChange -> intent { reduce { state.copy(newPassword = intent.value) } }
            is MemberContract.Intent.OnNewPasswordConfirmChange -> intent { reduce { state.copy(newPasswordConfirm = intent.value) } }
            is MemberContract.Intent.OnNewBalanceChange -> intent { reduce { state.copy(newBalance = intent.value) } }
            is MemberContract.Intent.ConfirmCreate -> createMember()

            // ── 充值 ──
            is MemberContract.Intent.ShowRechargeDialog -> intent { reduce { state.copy(showRechargeDialog = true, rechargeAmount = "", rechargeGiftAmount = "") } }
            is MemberContract.Intent.DismissRechargeDialog -> intent { reduce { state.copy(showRechargeDialog = false) } }
            is MemberContract.Intent.OnRechargeAmountChange -> intent { reduce { state.copy(rechargeAmount = intent.value) } }
            is MemberContract.Intent.OnRechargeGiftAmountChange -> intent { reduce { state.copy(rechargeGiftAmount = intent.value) } }
            is MemberContract.Intent.ConfirmRecharge -> confirmRecharge()

            // ── 调整积分 ──
            is MemberContract.Intent.ShowAdjustPointsDialog -> intent { reduce { state.copy(showAdjustPointsDialog = true, adjustPointsDelta = "", adjustPointsRemark = "") } }
            is MemberContract.Intent.DismissAdjustPointsDialog -> intent { reduce { state.copy(showAdjustPointsDialog = false) } }
            is MemberContract.Intent.OnAdjustPointsDeltaChange -> intent { reduce { state.copy(adjustPointsDelta = intent.value) } }
            is MemberContract.Intent.OnAdjustPointsRemarkChange -> intent { reduce { state.copy(adjustPointsRemark = intent.value) } }
            is MemberContract.Intent.ConfirmAdjustPoints -> confirmAdjustPoints()

            // ── 支付密码 ──
            is MemberContract.Intent.ShowPayPasswordDialog -> intent { reduce { state.copy(showPayPasswordDialog = true, payPassword = "", payPasswordConfirm = "") } }
            is MemberContract.Intent.DismissPayPasswordDialog -> intent { reduce { state.copy(showPayPasswordDialog = false) } }
            is MemberContract.Intent.OnPayPasswordChange -> intent { reduce { state.copy(payPassword = intent.value) } }
            is MemberContract.Intent.OnPayPasswordConfirmChange -> intent { reduce { state.copy(payPasswordConfirm = intent.value) } }
            is MemberContract.Intent.ConfirmPayPassword -> confirmPayPassword()
            is MemberContract.Intent.ClearPayPassword -> clearPayPassword()

            // ── 删除确认 ──
            is MemberContract.Intent.ShowDeleteConfirm -> intent { reduce { state.copy(showDeleteConfirm = true) } }
            is MemberContract.Intent.DismissDeleteConfirm -> intent { reduce { state.copy(showDeleteConfirm = false) } }
            is MemberContract.Intent.ConfirmDelete -> confirmDelete()

            // ── 记录面板 ──
            is MemberContract.Intent.ShowRecordPanel -> showRecordPanel(intent.tab)
            is MemberContract.Intent.DismissRecordPanel -> intent { reduce { state.copy(showRecordPanel = false) } }
            is MemberContract.Intent.SwitchRecordTab -> switchRecordTab(intent.tab)
            is MemberContract.Intent.OnStartDateChange -> intent {
                reduce { state.copy(recordStartDate = intent.date, showStartDatePicker = false) }
                loadRecords(reset = true)
            }
            is MemberContract.Intent.OnEndDateChange -> intent {
                reduce { state.copy(recordEndDate = intent.date, showEndDatePicker = false) }
                loadRecords(reset = true)
            }
            is MemberContract.Intent.ShowStartDatePicker -> intent { reduce { state.copy(showStartDatePicker = true) } }
            is MemberContract.Intent.DismissStartDatePicker -> intent { reduce { state.copy(showStartDatePicker = false) } }
            is MemberContract.Intent.ShowEndDatePicker -> intent { reduce { state.copy(showEndDatePicker = true) } }
            is MemberContract.Intent.DismissEndDatePicker -> intent { reduce { state.copy(showEndDatePicker = false) } }
            is MemberContract.Intent.LoadMoreRecords -> loadRecords(reset = false)

            // ── 商家设置 ──
            is MemberContract.Intent.LoadMerchantSetting -> loadMerchantSetting()
            // ── 管理员密码二次验证 ──
            is MemberContract.Intent.RequestCreateMember -> requestCreateMember()
            is MemberContract.Intent.RequestRecharge -> requestRecharge()
            is MemberContract.Intent.OnAdminPasswordChange -> intent { reduce { state.copy(adminPasswordInput = intent.value) } }
            is MemberContract.Intent.ConfirmAdminPassword -> confirmAdminPassword()
            is MemberContract.Intent.DismissAdminPasswordDialog -> intent { reduce { state.copy(showAdminPasswordDialog = false, adminPasswordInput = "", pendingAction = MemberContract.State.PendingAction.NONE) } }
        }

    // ==================== 加载会员列表 ====================

    fun loadMembers(reset: Boolean): Job =
        intent {
            val current = state
            if (current.isLoading) return@intent

            val page = if (reset) 1 else current.techListPage + 1
            reduce { state.copy(isLoading = true) }

            MemberRepo.getList(page = page, pageSize = MemberContract.PAGE_SIZE, keyword = current.keyword.ifBlank { null })
                .onStart { }
                .catch { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(MemberContract.SideEffect.ShowToast("加载失败: ${e.message}", ToastType.ERROR))
                }
                .collect { result ->
                    val newList = if (reset) result.list else current.memberList + result.list
                    reduce {
                        state.copy(
                            isLoading = false,
                            memberList = newList,
                            techListPage = page,
                            memberListHasMore = result.hasMore,
                            lastSyncTimeMs = System.currentTimeMillis()
                        )
                    }
                }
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
                memberNo = current.newMemberNo,
                phone = current.newPhone,
                name = current.newName,
                password = current.newPassword,
                initialBalance = current.newBalance.toDoubleOrNull() ?: 0.0,
                // 仅在商家开启建会员密码时携带该密码
                createMemberPassword = current.merchantSetting
                    ?.takeIf { it.enable_create_member_password }
                    ?.create_member_password ?: ""
            ))
                .onStart { }
                .catch { reduce { state.copy(isLoading = false) } }
                .collect { created ->
                    reduce { state.copy(showCreateDialog = false, isLoading = false) }
                    postSideEffect(MemberContract.SideEffect.MemberCreated(created))
                    // 刷新列表
                    loadMembers(reset = true)
                }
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
                .onStart { }
                .catch { reduce { state.copy(isLoading = false) } }
                .collect { updated ->
                    reduce { state.copy(showRechargeDialog = false, isLoading = false) }
                    postSideEffect(MemberContract.SideEffect.RechargeSuccess(updated))
                    loadMembers(reset = true)
                }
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
                .onStart { }
                .catch { }
                .collect { updated ->
                    reduce { state.copy(showAdjustPointsDialog = false) }
                    postSideEffect(MemberContract.SideEffect.PointsAdjusted(updated))
                    refreshSelected(updated)
                }
        }

    // ==================== 支付密码 ====================

    private fun confirmPayPassword(): Job =
        intent {
            val member = state.selectedMember ?: return@intent
            if (state.payPassword != state.payPasswordConfirm) {
                postSideEffect(MemberContract.SideEffect.ShowToast("两次密码不一致", ToastType.ERROR))
                return@intent
            }

            MemberRepo.updatePayPassword(member.id, state.payPassword)
                .onStart { }
                .catch { postSideEffect(MemberContract.SideEffect.ShowToast("设置失败: ${it.message}", ToastType.ERROR)) }
                .collect { updated ->
                    reduce { state.copy(showPayPasswordDialog = false) }
                    postSideEffect(MemberContract.SideEffect.PayPasswordUpdated(updated))
                    refreshSelected(updated)
                }
        }

    private fun clearPayPassword(): Job =
        intent {
            val member = state.selectedMember ?: return@intent

            MemberRepo.updatePayPassword(member.id, "")
                .onStart { }
                .catch { }
                .collect { updated ->
                    reduce { state.copy(showPayPasswordDialog = false) }
                    postSideEffect(MemberContract.SideEffect.PayPasswordUpdated(updated))
                    refreshSelected(updated)
                }
        }

    // ==================== 删除 ====================

    private fun confirmDelete(): Job =
        intent {
            val member = state.selectedMember ?: return@intent

            MemberRepo.delete(member.id)
                .onStart { reduce { state.copy(isLoading = true) } }
                .catch { }
                .collect {
                    reduce { state.copy(showDeleteConfirm = false, selectedMember = null, isLoading = false) }
                    loadMembers(reset = true)
                }
        }

    // ==================== 会员记录 ====================

    private fun showRecordPanel(tab: Int): Job =
        intent {
            reduce { state.copy(showRecordPanel = true, recordTab = tab, consumeList = emptyList(), topUpList = emptyList(), bonusList = emptyList(), recordPage = 1, recordHasMore = true) }
            loadRecords(reset = true)
        }

    private fun switchRecordTab(tab: Int): Job =
        intent {
            reduce { state.copy(recordTab = tab, consumeList = emptyList(), topUpList = emptyList(), bonusList = emptyList(), recordPage = 1, recordHasMore = true) }
            loadRecords(reset = true)
        }

    private fun loadRecords(reset: Boolean): Job =
        intent {
            val current = state
            if (current.isLoading) return@intent
            val member = current.selectedMember ?: return@intent

            val page = if (reset) 1 else current.recordPage + 1
            reduce { state.copy(isLoading = true) }

            MemberRepo.getConsumeRecords(
                memberId = member.id,
                page = page,
                pageSize = MemberContract.RECORD_PAGE_SIZE,
                startDate = current.recordStartDate,
                endDate = current.recordEndDate
            )
                .onStart { }
                .catch {
                    reduce { state.copy(isLoading = false) }
                }
                .collect { result ->
                    reduce {
                        val combined = if (reset) result.list else state.consumeList + result.list
                        state.copy(
                            isLoading = false,
                            consumeList = combined,
                            recordPage = page,
                            recordHasMore = result.hasMore
                        )
                    }
                }
        }

    // ==================== 刷新选中会员 ====================

    /**
     * 用更新后的会员数据刷新选中会员
     */
    fun refreshSelected(updated: Member): Job =
        intent {
            reduce { state.copy(selectedMember = updated) }
        }

    // ==================== 商家设置 ====================

    private fun loadMerchantSetting(): Job =
        intent {
            MerchantSettingRepo.getMerchantSetting()
                .onStart { }
                .catch { }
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
            if (setting != null && setting.enable_create_member_password) {
                reduce {
                    state.copy(
                        showAdminPasswordDialog = true,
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
            if (setting != null && setting.enable_recharge_password) {
                reduce {
                    state.copy(
                        showAdminPasswordDialog = true,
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
                    showAdminPasswordDialog = false,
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
