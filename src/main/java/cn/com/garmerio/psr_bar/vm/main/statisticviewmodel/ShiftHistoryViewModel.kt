/*
 * Loads shift bills for a given day and month into the screen state and turns a loading flag on
 * and off around the repository flow. A failure can come two ways: an exception thrown by the
 * flow, or a failed Result it emits. Both paths clear the flag and post ShowError, so the loading
 * indicator is not left on.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.network.repo.ShiftRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch

class ShiftHistoryViewModel  : BaseViewModel<ShiftHistoryContract.State, ShiftHistoryContract.Intent, ShiftHistoryContract.SideEffect>() {
    override fun initialState(): ShiftHistoryContract.State = ShiftHistoryContract.State.initial()

    override fun handleIntents(intent: ShiftHistoryContract.Intent): Job = when (intent) {
        is ShiftHistoryContract.Intent.Load -> load(intent.day, intent.month)
    }

    private fun load(day: String?, month: String?) = intent {
        reduce { state.copy(isLoading = true) }
        ShiftRepo.listShiftBills(day, month, 0, 50).catch { exp ->
            reduce { state.copy(isLoading = false) }
            postSideEffect(ShiftHistoryContract.SideEffect.ShowError(exp))
        }.collect {
            val shiftBills = it.getOrElse { exp ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(ShiftHistoryContract.SideEffect.ShowError(exp))
                // Leaves only this emission's handler and skips the success reduce; the flow is
                // still collected and later emissions are handled.
                return@collect
            }
            reduce { state.copy(isLoading = false, bills = shiftBills) }
        }
    }


}
