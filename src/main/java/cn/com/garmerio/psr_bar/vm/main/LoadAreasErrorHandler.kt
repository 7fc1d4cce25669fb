/*
 * Clears the tables-loading flag, then posts the failure as a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<DineContract.State, DineContract.SideEffect>.handleLoadAreasError(e: Throwable) {
    reduce { state.copy(isLoading = false) }
    postSideEffect(DineContract.SideEffect.ShowError(e))
}
