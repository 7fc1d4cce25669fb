/*
 * Handles the result of recharging a customer gift by updating the Orbit state and posting side
 * effects through the syntax it was built with. On success it clears loading, stores the returned
 * gift as selectedGift, closes the recharge dialog and empties the input text. It then shows a
 * success toast with the gift's remaining amount and asks the view model to refresh the selected
 * gift. On failure it only clears loading and posts the exception as an error side effect.
 * ConfirmRechargeCollector does the same for a member's recharge (MemberViewModel.refreshSelected).
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 充值结果收集器
 */
internal class CustomerGiftRechargeCollector
/**
 * 创建实例
 *
 * @param syntax Syntax<State, SideEffect>
 */(
    /**
     * Syntax<State, SideEffect>
     */
    private val syntax: Syntax<State, SideEffect>,
    /**
     * CustomerGiftViewModel
     */
    private val model: CustomerGiftViewModel
) : FlowCollector<Result<CustomerGift>> {

    override suspend fun emit(value: Result<CustomerGift>) {
        // A null exception means the Result is a success, so the getOrThrow call below returns the
        // gift instead of throwing.
        val e = value.exceptionOrNull()
        if (e == null) {
            val g = value.getOrThrow()
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    selectedGift = g,
                    isRechargeDialogShown = false,
                    rechargeAmount = "",
                )
            }

            // 弹出信息
            syntax.postSideEffect(
                SideEffect.ShowToast(
                    LocalSettingUtils.appContext.getString(R.string.customer_gift_recharge_success,
                        g.remaining_amount.toString()),
                    ToastType.SUCCESS
                )
            )
            // This runs last, after the state already holds g as selectedGift and the toast has
            // been posted.
            model.refreshSelected(g)
        } else {
            // On failure the recharge dialog and input text are left untouched, so the user can
            // retry with the same entry.
            syntax.reduce {
                state.copy(
                    isLoading = false,    // 错误状态
                )
            }

            syntax.postSideEffect(SideEffect.ShowError(e))
        }
    }
}

internal class ConfirmRechargeCollector(
    private val syntax: Syntax<MemberContract.State, MemberContract.SideEffect>,
    private val model: MemberViewModel,
) : FlowCollector<Result<Member>> {

    override suspend fun emit(value: Result<Member>) {
        if (value.isSuccess) {
            val updated = value.getOrThrow()
            // The returned member replaces selectedMember, so the balance on screen matches the
            // balance shown in the toast.
            syntax.reduce { state.copy(isLoading = false, selectedMember = updated, isRechargeDialogShown = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowToast("储值成功，当前余额 ¥${updated.balance}", ToastType.SUCCESS))
            model.refreshSelected(updated)
        } else {
            val error = value.exceptionOrNull() ?: return
            syntax.reduce { state.copy(isLoading = false) }
            syntax.postSideEffect(MemberContract.SideEffect.ShowError(error))
        }
    }
}
