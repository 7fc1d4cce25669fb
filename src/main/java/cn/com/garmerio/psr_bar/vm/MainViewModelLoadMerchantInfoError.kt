/*
 * Ends merchant loading as failed, then posts the throwable as a ShowError side effect, so the
 * state already shows the failure when it arrives.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载商家信息时遇到了异常
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.showMerchantInfoError(
    e: Throwable
) {
    reduce {
        state.copy(isLoadingMerchantInfo = false, isLoadMerchantInfoFailed = true)
    }
    postSideEffect(MainContract.SideEffect.ShowError(e))
}
