/*
 * Handles each staff-list result. A success stores the list along with the active staff's name and
 * phone, then posts a message; a failure clears loading and posts its exception.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Staff
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadStaffsCollector(
    private val syntax: Syntax<LoginContract.State, LoginContract.SideEffect>,
) : FlowCollector<Result<List<Staff>>> {

    override suspend fun emit(value: Result<List<Staff>>) {
        if (value.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked just above.
            val staffs = value.getOrThrow()
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    staffs = staffs,
                    activeStaffName = staffs.getOrNull(state.activeStaffIndex)?.name_zh ?: state.activeStaffName,
                    staffPhone = staffs.getOrNull(state.activeStaffIndex)?.phone ?: state.staffPhone,
                )
            }
            // The success message is shown through the same side effect as errors
            syntax.postSideEffect(
                LoginContract.SideEffect.ShowError(Throwable("获取员工列表成功"))
            )
        }

        // A success has no exception, so it returns here; only a failure reaches the reset below.
        val e = value.exceptionOrNull() ?: return
        syntax.reduce {
            state.copy(isLoading = false)
        }
        syntax.postSideEffect(
            LoginContract.SideEffect.ShowError(e)
        )
    }
}
