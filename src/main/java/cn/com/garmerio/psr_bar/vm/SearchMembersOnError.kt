/*
 * Ends a failed member search by clearing loading first, then posting the throwable as ShowError.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CheckoutContract.State, CheckoutContract.SideEffect>.searchMembersOnError(throwable: Throwable) {
    reduce {
        state.copy(isMemberSearchLoading = false)
    }
    postSideEffect(CheckoutContract.SideEffect.ShowError(throwable))
}
