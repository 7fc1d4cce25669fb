/*
 * Ends a failed table load by clearing the loading flag set by loadTablesStart and posting the
 * error as ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.ChangingTableContract.SideEffect
import cn.com.garmerio.psr_bar.vm.ChangingTableContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.loadTablesError(e: Throwable) {
  reduce { state.copy(isLoading = false) }
  postSideEffect(SideEffect.ShowError(e))
}
