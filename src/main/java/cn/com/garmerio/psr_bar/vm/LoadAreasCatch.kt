/*
 * Ends loading and reports an error thrown while loading areas as an error side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadAreasCatch(syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>, e: Throwable){
    syntax.reduce {
        state.copy(isLoading = false)
    }

    syntax.postSideEffect(ChangingTableContract.SideEffect.ShowError(e))
}
