/*
 * Sets the batch order state's loading flag to true.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

suspend fun onSubmitBtnClickSuccess(
    syntax: Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>,
) {
    syntax.reduce { state.copy(isLoading = true) }
}
