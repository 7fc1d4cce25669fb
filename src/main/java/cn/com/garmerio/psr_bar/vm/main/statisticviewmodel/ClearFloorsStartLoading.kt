package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import org.orbitmvi.orbit.syntax.Syntax

/**
 * starting loading statistics of target day.
 */
internal suspend fun Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>.clearFloorsStartLoading() =
    reduce { state.copy(isLoading = true) }
