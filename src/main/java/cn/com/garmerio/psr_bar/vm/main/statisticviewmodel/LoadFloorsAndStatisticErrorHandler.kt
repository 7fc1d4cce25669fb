/*
 * Handles a failed floor-and-statistic load: turns off the loading flag, leaving isError as it
 * was, then posts the error.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载楼层和统计出错Handler
 */
internal class LoadFloorsAndStatisticErrorHandler(
    private val intent: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>
) {
    suspend fun handle(e: Throwable) {
        intent.reduce { state.copy(isLoading = false) }
        // Posted after the reduce, so the loading flag is already cleared when the side effect
        // arrives.
        intent.postSideEffect(CashSummaryContract.SideEffect.ShowError(e))
    }
}
