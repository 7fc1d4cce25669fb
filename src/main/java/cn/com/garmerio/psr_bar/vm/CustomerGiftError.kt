/*
 * Ends a failed customer gift load: clears isCustomerGiftSearchLoading, then posts the throwable as a ShowError
 * side effect.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载异常处理
 */
class CustomerGiftError(
    private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>,
) {
    suspend operator fun invoke(e: Throwable) {
        syntax.reduce { state.copy(isCustomerGiftSearchLoading = false) }
        syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
    }
}
