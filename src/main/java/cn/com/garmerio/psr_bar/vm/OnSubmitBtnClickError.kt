/*
 * Resets the view model's submitting flag, clears loading, then posts the throwable as a ShowError
 * side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun onSubmitBtnClickError(
    model: BatchOrderViewModel,
    syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>,
    e: Throwable,
) {
    model.isSubmitting = false
    syntax.reduce { state.copy(isLoading = false) }
    syntax.postSideEffect(BatchOrderContract.SideEffect.ShowError(e))
}
