/*
 * Applies the outcome of a pay-password reset: both success and failure clear the resetting flag,
 * and each then posts its matching side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理重置支付密码结果
 */
internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.handleConfirmPayPasswordResult(result: Result<Member>) {
    result.onSuccess { updated ->
        reduce {
            // On success the returned member replaces the selection, and the modal closes with
            // both password fields emptied, so reopening it starts blank.
            state.copy(
                isPayPasswordSubmitting = false,
                selectedMember = updated,
                isPayPasswordDialogShown = false,
                payPasswordInput = "",
                payPasswordConfirm = ""
            )
        }
        postSideEffect(MemberContract.SideEffect.ShowToast("支付密码已重置", ToastType.SUCCESS))
    }.onFailure { e ->
        reduce { state.copy(isPayPasswordSubmitting = false) }
        postSideEffect(MemberContract.SideEffect.ShowError(e))
    }
}
