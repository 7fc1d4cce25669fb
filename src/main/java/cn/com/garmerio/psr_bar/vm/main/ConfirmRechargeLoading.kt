/*
 * Sets isLoading so the state shows loading; showRechargeError later clears the flag.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 确认充值开始时展示 loading
 */
internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.showRechargeLoading() {
    reduce {
        state.copy(isLoading = true)
    }
}
