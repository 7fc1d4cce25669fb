/*
 * Only showMenu changes, and all other state, including pendingAction, is left as it was.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

/**
 * Reducer that hides the menu.
 */
internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.reduceClearPending() = reduce {
    state.copy(showMenu = false)
}
