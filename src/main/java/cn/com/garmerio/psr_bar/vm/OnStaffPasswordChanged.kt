/*
 * Stores each edited password string in state, where login later checks its length.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<LoginContract.State, LoginContract.SideEffect>.onStaffPasswordChanged(newStr: String) =
    reduce {
        state.copy(staffPassword = newStr)
    }
