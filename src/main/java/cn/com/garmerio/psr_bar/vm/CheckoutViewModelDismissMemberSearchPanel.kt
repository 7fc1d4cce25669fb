/*
 * Hides the member search panel; the keyword, results and chosen member keep their values.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun dismissMemberSearchPanel(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce { state.copy(isMemberSearchPanelShown = false) }
}
