/*
 * Clears isLoading before posting the throwable as an error side effect, so loading ends
 * first.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 处理确认充值失败
 */
internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showRechargeError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(MemberContract.SideEffect.ShowError(e))
}
