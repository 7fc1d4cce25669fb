/*
 * Turns each reservation-creation Result into state changes and toasts. Success closes the dialog,
 * clears the creating flag and form errors, then asks the view model to refresh data. Failure only
 * clears the creating flag.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.Reservation
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class ConfirmCreateCollector(
    private val syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>,
    private val model: ReservationViewModel
) : FlowCollector<Result<Reservation>> {
    override suspend fun emit(value: Result<Reservation>) {
        value.onSuccess {
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    isCreateDialogShown = false
                )
            }
            syntax.postSideEffect(ReservationContract.SideEffect.ShowToast("预约创建成功", ToastType.SUCCESS))
            // Refresh the month overview and, if a day is selected, that day's details
            model.loadMonthSummary()
            // The state is read after the reduce, and a blank date means no day is selected, so
            // only the month reloads.
            if (syntax.state.selectedDate.isNotBlank()) {
                model.selectDate(syntax.state.selectedDate)
            }
        }.onFailure { error ->
            syntax.reduce { state.copy(isLoading = false) }
            // Uses a fixed fallback text when the error carries no message.
            syntax.postSideEffect(ReservationContract.SideEffect.ShowToast(error.message ?: "创建失败", ToastType.ERROR))
        }
    }
}
