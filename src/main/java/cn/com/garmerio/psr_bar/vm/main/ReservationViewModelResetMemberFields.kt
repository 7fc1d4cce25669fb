/*
 * Clears the name, phone and member search inputs and drops the selected member in one state
 * update, leaving other fields untouched.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun resetMemberFields(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
    syntax.reduce {
        state.copy(
            formName = "",
            formPhone = "",
            memberKeyword = "",
            searchedMember = null,
        )
    }
}
