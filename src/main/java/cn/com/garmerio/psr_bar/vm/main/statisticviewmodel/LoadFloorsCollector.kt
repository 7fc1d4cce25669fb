/*
 * Turns each floors result from a flow into state: a success is passed through the view model's
 * buildFloors and replaces the floors list.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.data.SimpleData

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/**
 * The collector of load floors data.
 */
internal class LoadFloorsCollector(
    private val syntax: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>,
    private val model: CashRegisterSummaryViewModel
) : FlowCollector<Result<List<SimpleData>>>
{

    override suspend fun emit(value: Result<List<SimpleData>>) {
        // Failures are dropped without touching isLoading or posting anything.
        if (value.isSuccess) {
            syntax.reduce {
                state.copy(floors = model.buildFloors(value.getOrThrow()))
            }
        }
    }
}
