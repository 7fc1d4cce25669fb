/*
 * Sets isLoading to true when a day-statistics load begins. The collectors and error handlers in
 * this package clear it again.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载指定日期营业统计开始Block
 */
internal class LoadStatisticForDayStart(
    private val intent: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>
) {
    suspend fun run() {
        intent.reduce { state.copy(isLoading = true) }
    }
}
