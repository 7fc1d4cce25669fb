/*
 * Runs before the staff flow collects and marks the login state as loading.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal object LoadStaffsOnStart {

    suspend operator fun invoke(syntax: Syntax<LoginContract.State, LoginContract.SideEffect>) {
        syntax.reduce {
            state.copy(isLoading = true)
        }
    }
}
