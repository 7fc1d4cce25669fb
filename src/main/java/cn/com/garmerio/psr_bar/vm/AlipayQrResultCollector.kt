/*
 * Collects Alipay QR code results and applies them to the checkout state through an Orbit Syntax.
 * A success stores the QR content, shows the code, ends loading and turns on passive polling.
 * A failure clears loading, visibility and the polling flag, then posts the error as a side effect.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.vm.CheckoutContract.SideEffect
import cn.com.garmerio.psr_bar.vm.CheckoutContract.State
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class AlipayQrResultCollector(
    private val syntax: Syntax<State, SideEffect>,
    private val model: CheckoutViewModel
) : FlowCollector<Result<String>> {
    override suspend fun emit(value: Result<String>) {
        if (value.isSuccess) {
            syntax.reduce {
                state.copy(
                    isAlipayPassivePolling = true,
                    isQRCodeLoaded = true,
                    isLoading = false,
                    alipayQrCodeUrl = value.getOrThrow()
                )
            }

            // Polling starts only after the reduce has stored the QR content and made the code
            // visible.
            model.startAlipayPolling()
        } else {
            value.exceptionOrNull()?.let { e ->
                syntax.reduce {
                    state.copy(
                        isLoading = false,
                        isQRCodeLoaded = false,
                        isAlipayPassivePolling = false
                    )
                }
                syntax.postSideEffect(SideEffect.ShowError(e))
            }
        }
    }
}
