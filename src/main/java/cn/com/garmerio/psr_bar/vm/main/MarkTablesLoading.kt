/*
 * Sets isLoading; the area collectors and the error handler clear it.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<DineContract.State, DineContract.SideEffect>.markTablesLoading() {
    reduce { state.copy(isLoading = true) }
}
