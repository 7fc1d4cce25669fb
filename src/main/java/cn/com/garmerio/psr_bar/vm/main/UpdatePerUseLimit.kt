/*
 * Copies an OnNewPerUseLimitChange value into newPerUseLimit, leaving newPerUseLimitChanged
 * untouched; other intent types make the cast throw.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>.updatePerUseLimit(
    intent: CustomerGiftContract.Intent
) {
    reduce {
        state.copy(
            newPerUseLimit = (intent as CustomerGiftContract.Intent.OnNewPerUseLimitChange).value,
        )
    }
}
