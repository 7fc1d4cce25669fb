/*
 * Orbit reducer that marks merchant info as loading, copying every other state field unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Merchant
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 开始加载商家信息
 */
internal suspend fun Syntax<MainContract.State, MainContract.SideEffect>.startLoadingMerchantInfo() =
    reduce {
        state.copy(isLoading = true)
    }

/**
 * onStart action of the merchant-info flow in loadMerchantInfo: marks the load as started.
 */
internal fun merchantInfoStart(
    syntax: Syntax<MainContract.State, MainContract.SideEffect>
): suspend FlowCollector<Result<Merchant.MerchantInfo>>.() -> Unit = {
    syntax.startLoadingMerchantInfo()
}
