/*
 * Sets the loading flag in the changing-table state and leaves other fields unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadOrdersStart(syntax: Syntax<ChangingTableContract.State, ChangingTableContract.SideEffect>){
    syntax.reduce {
        state.copy(isLoading = true)
    }
}
