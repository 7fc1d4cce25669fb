/*
 * Handles an error thrown while loading one day's statistics: clears isLoading, leaves isError and
 * the current statistics unchanged, then posts the error.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import org.orbitmvi.orbit.syntax.Syntax

internal class LoadStatisticForDayErrorHandler(
    private val intent: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>
) {
    suspend fun handle(e: Throwable) {
        intent.reduce { state.copy(isLoading = false) }
        intent.postSideEffect(CashSummaryContract.SideEffect.ShowError(e))
    }
}
