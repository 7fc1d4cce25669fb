/*
 * Sets the loading flag for a member balance checkout; other state fields stay unchanged.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun executeMemberBalanceCheckoutLoading(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce { state.copy(isLoading = true) }
}
