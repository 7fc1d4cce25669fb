/*
 * Marks the login state as loading, the same reduction used before staff loading starts.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal object LoginOnStart {

    suspend operator fun invoke(syntax: Syntax<LoginContract.State, LoginContract.SideEffect>) {
        syntax.reduce {
            state.copy(isLoading = true)
        }
    }
}
