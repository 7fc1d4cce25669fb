/*
 * Hides the batch checkout confirm dialog and leaves the checkout selection and amounts as they
 * are.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// 取消批量结账确认对话框
class DismissBatchCheckoutConfirm {
    suspend fun invoke(syntax:  Syntax<DineContract.State, DineContract.SideEffect>) {
        syntax.reduce {
            state.copy(
                isBatchCheckoutConfirmShown = false,
            )
        }
    }
}
