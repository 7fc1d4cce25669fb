/*
 * Sets the checkout state to loading when a member search begins.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.searchMembersOnStart() {
    reduce {
        state.copy(isMemberSearchLoading = true)
    }
}
