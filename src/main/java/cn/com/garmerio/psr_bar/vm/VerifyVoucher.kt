/*
 * Verifies an entered voucher code through VoucherRepo as an Orbit intent. It raises
 * voucherVerifying while the flow runs, stores the first returned certificate in state, or posts
 * ShowError when the result fails or has no certificate.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.VoucherRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.verifyVoucher() {
    val code = state.voucherCodeInput.trim()
    // Blank input never reaches the repository, and calls made while a verification is in flight
    // are dropped.
    if (code.isEmpty() || state.voucherVerifying) return
    VoucherRepo.verifyDouyinVoucher(code)
        .onStart {
            // Set before the first emission so the guard above holds for the whole request.
            reduce { state.copy(voucherVerifying = true) }
        }
        .catch {
            // A thrown exception clears the flag and is posted as an error side effect.
            reduce { state.copy(voucherVerifying = false) }
            postSideEffect(OrderFoodContract.SideEffect.ShowError(it))
        }
        .collect {
            if (it.isSuccess) {
                // Only the first certificate is used.
                val certificate = it.getOrThrow().certificates.firstOrNull()
                if (certificate != null) {
                    reduce {
                        // Option quantities and input are reset so nothing carries over from an
                        // earlier certificate; -1 means no option is selected.
                        state.copy(
                            voucherVerifying = false,
                            voucherCert = certificate,
                            // A certificate with a single option has it preselected
                            voucherSelectedOptionIndex = if (certificate.options.size == 1) 0 else -1,
                            voucherManualCounts = emptyMap(),
                            voucherCodeInput = ""
                        )
                    }
                } else {
                    reduce { state.copy(voucherVerifying = false) }
                    postSideEffect(OrderFoodContract.SideEffect.ShowError(Exception("券信息为空")))
                }
            } else {
                val error = it.exceptionOrNull()
                // A failure that carries no exception changes neither state nor side effects.
                if (error != null) {
                    reduce { state.copy(voucherVerifying = false) }
                    postSideEffect(OrderFoodContract.SideEffect.ShowError(error))
                }
            }
        }
}
