/*
 * Fills the form from the staff list entry at index, taking its name and phone, clearing the
 * password and remembering the chosen index.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<LoginContract.State, LoginContract.SideEffect>.onStaffSelected(index: Int) =
    reduce {
        state.copy(
            activeStaffName = state.staffs[index].name_zh!!,
            staffPhone = state.staffs[index].phone!!,
            staffPassword = "",
            activeStaffIndex = index
        )
    }
