package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import org.orbitmvi.orbit.syntax.Syntax

/**
 * starting loading floors.
 */
internal suspend fun Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>.startFloorsLoading() =
    reduce { state.copy(isLoading = true) }
