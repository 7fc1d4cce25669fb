/*
 * Runs a reservation status update as an Orbit intent. Loading is switched on when the repository
 * flow starts and cleared on every outcome. A thrown exception becomes an error side effect, while
 * a failed Result becomes an error toast. On success the dialog and operating target are cleared,
 * a success toast is shown, and the month summary and the selected day are reloaded through the
 * view model.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.ReservationRepo
import cn.com.garmerio.psr_bar.vm.main.ReservationContract.SideEffect
import cn.com.garmerio.psr_bar.vm.main.ReservationContract.State
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 更新预约状态的流处理
 */

internal suspend fun Syntax<State, SideEffect>.updateStatusIntent(id: Long, status: String, model: ReservationViewModel) {
    ReservationRepo.updateStatus(id, status)
        .onStart {
            reduce {
                state.copy(
                    isLoading = true,
                )
            }
        }
        .catch { e ->
            reduce {
                state.copy(
                    isLoading = false,
                )
            }
            postSideEffect(SideEffect.ShowError(e))
        }
        .collect { result ->
            result.onSuccess {
                reduce {
                    state.copy(
                        isLoading = false, selectedReservation = null,
                    )
                }
                // Any status not listed gets the generic label, so an unknown status still
                // produces a toast.
                val label = when (status) {
                    "arrived" -> "已到店"
                    "no_show" -> "未到店"
                    "confirmed" -> "已确认"
                    "cancelled" -> "已取消"
                    "completed" -> "已完成"
                    else -> "已更新"
                }
                postSideEffect(SideEffect.ShowToast(label, ToastType.SUCCESS))
                model.loadMonthSummary()
                // A blank date means no day is selected, so only the month summary is reloaded.
                if (state.selectedDate.isNotBlank()) {
                    model.selectDate(state.selectedDate)
                }
            }.onFailure { e ->
                reduce {
                    state.copy(
                        isLoading = false,
                    )
                }
                // A failure with a null message falls back to the generic text.
                postSideEffect(SideEffect.ShowToast(e.message ?: "操作失败", ToastType.ERROR))
            }
        }
}
