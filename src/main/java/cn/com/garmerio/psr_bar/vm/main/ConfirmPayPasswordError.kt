/*
 * Ends the pay-password reset loading state, then reports the given throwable through an error
 * side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理重置支付密码失败
 */
internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showConfirmPayPasswordError(e: Throwable) {
    reduce {
        state.copy(isPayPasswordSubmitting = false)
    }
    postSideEffect(MemberContract.SideEffect.ShowError(e))
}
