/*
 * Sets the loading flag before tables load, and a later step must clear it, as loadTablesError
 * does.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.ChangingTableContract.SideEffect
import cn.com.garmerio.psr_bar.vm.ChangingTableContract.State
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<State, SideEffect>.loadTablesStart() {
  reduce { state.copy(isLoading = true) }
}
