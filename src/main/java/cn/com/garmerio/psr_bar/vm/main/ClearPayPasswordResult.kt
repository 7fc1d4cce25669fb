/*
 * Applies a clear-pay-password Result: success swaps in the returned member, closes the reset
 * dialog and blanks both entered passwords; failure only reports the error.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Member
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.handleClearPayPasswordResult(result: Result<Member>) {
    result.onSuccess { updatedMember ->
        reduce {
            state.copy(
                selectedMember = updatedMember,
                isPayPasswordDialogShown = false,
                payPasswordInput = "",
                payPasswordConfirm = "",
                isPayPasswordSubmitting = false
            )
        }
        postSideEffect(MemberContract.SideEffect.ShowToast("支付密码已清除", ToastType.SUCCESS))
    }
    // Failure mirrors the thrown-error path, so either way loading stops and the exception goes
    // out as ShowError.
    result.onFailure { e ->
        reduce { state.copy(isPayPasswordSubmitting = false) }
        postSideEffect(MemberContract.SideEffect.ShowError(e))
    }
}
