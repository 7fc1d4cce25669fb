/*
 * Ends a failed load: clears the loading flag first, then posts the exception as a ShowError side
 * effect.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import org.orbitmvi.orbit.syntax.Syntax

/**
 * show error(an exception).
 */
internal suspend fun Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>.showClearFloorsError(exception: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(CashSummaryContract.SideEffect.ShowError(exception))
}
