/*
 * Ends merchant loading as failed, then posts the throwable as a ShowError side effect, so the
 * state already shows the failure when it arrives.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Merchant
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载商家信息时遇到了异常
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.showMerchantInfoError(
    e: Throwable
) {
    reduce {
        state.copy(isLoading = false, isError = true)
    }
    postSideEffect(MainContract.SideEffect.ShowError(e))
}

/**
 * catch action of the merchant-info flow in loadMerchantInfo: ends the load as failed and reports
 * the exception.
 */
internal fun merchantInfoFailure(
    syntax: Syntax<MainContract.State, MainContract.SideEffect>
): suspend FlowCollector<Result<Merchant.MerchantInfo>>.(Throwable) -> Unit = { e ->
    syntax.showMerchantInfoError(e)
}
