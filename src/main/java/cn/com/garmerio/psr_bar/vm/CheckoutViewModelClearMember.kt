/*
 * Clears the member chosen at checkout along with all the search and password input tied to that
 * member.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun clearMember(syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) {
    syntax.reduce {
        // A single copy inside one reduce changes all five fields together, so no member field is
        // left half cleared.
        state.copy(
            memberSearchKeyword = "",
            memberSearchResults = emptyList(),
            selectedMember = null,
            isMemberPasswordDialogShown = false,
            memberPasswordInput = ""
        )
    }
}
