/*
 * Turns each emitted Result that carries a QR code string into checkout state updates. On success
 * it stores the code, shows the dialog and turns polling on. On failure it hides the dialog, stops
 * polling and posts ShowError. Both paths clear loading, so every emission ends the loading phase.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class WechatPassiveScanResultCollector<T>(private val syntax: Syntax<CheckoutContract.State, CheckoutContract.SideEffect>) : FlowCollector<Result<String>> {
    override suspend fun emit(value: Result<String>) {
        value.onSuccess {
            // Show the received QR code and start waiting for the payment
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    wechatQrCodeUrl = it,
                    isQRCodeLoaded = true,
                    isWechatPassivePolling = true,
                )
            }
        }
        // This is checked apart from onSuccess, but a Result is either a success or a failure, so
        // only one of the two branches runs for each emission.
        value.exceptionOrNull()?.let { e ->
            syntax.reduce {
                state.copy(
                    isLoading = false,
                    isQRCodeLoaded = false,
                    isWechatPassivePolling = false,
                )
            }
            syntax.postSideEffect(CheckoutContract.SideEffect.ShowError(e))
        }
    }
}
