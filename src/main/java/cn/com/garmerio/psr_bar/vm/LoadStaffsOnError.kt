/*
 * Handles an exception thrown by the staff flow. It clears loading first, then posts the exception
 * to the UI as an error side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal object LoadStaffsOnError {

    suspend operator fun invoke(
        syntax: Syntax<LoginContract.State, LoginContract.SideEffect>,
        e: Throwable,
    ) {
        syntax.reduce {
            state.copy(isLoading = false)
        }
        syntax.postSideEffect(
            LoginContract.SideEffect.ShowError(e)
        )
    }
}
