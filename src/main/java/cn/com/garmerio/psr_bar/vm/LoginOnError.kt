/*
 * Given a throwable, it clears loading in login state and then posts the throwable as an error
 * side effect, just as the staff-loading error handler does.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal object LoginOnError {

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
