/*
 * Runs the merchant-info request. The start hook runs before any value, upstream exceptions go to
 * the failure handler, and each Result reaches MerchantInfoCollector.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.MerchantRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载商户信息进行中Flow任务
 */
suspend fun loadMerchantInfo(
    syntax: Syntax<MainContract.State, MainContract.SideEffect>
) {
    MerchantRepo.getMerchantInfo()
        .onStart(merchantInfoStart(syntax))
        .catch(merchantInfoFailure(syntax))
        .collect(
            MerchantInfoCollector(syntax)
        )
}
