/*
 * Turns each emitted Result of CustomerGift into state changes and side effects through the Orbit
 * syntax it wraps. On success it ends loading, selects the returned gift, closes the adjust dialog
 * and empties the amount. It then shows a success toast and hands the gift to the view model. On
 * failure it only ends loading and posts the error.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class ConfirmAdjustCollector(
    private val syntax: Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>,
    private val model: CustomerGiftViewModel
) : FlowCollector<Result<CustomerGift>> {
    override suspend fun emit(value: Result<CustomerGift>) {
        value
            .onSuccess { gift ->
                // Stop loading, select the adjusted gift and clear the adjust input
                syntax.reduce {
                    state.copy(isLoading = false, selectedGift = gift, isAdjustDialogShown = false, adjustmentAmount = "")
                }
                // The toast text comes from a string resource filled with the gift's
                // remaining_amount as text, read through the app context in LocalSettingUtils.
                val message = LocalSettingUtils.appContext.getString(
                    R.string.customer_gift_adjust_success,
                    gift.remaining_amount.toString()
                )
                syntax.postSideEffect(CustomerGiftContract.SideEffect.ShowToast(message, ToastType.SUCCESS))
                // This runs after the reduce, so the state already holds this gift as selected
                // when the view model refreshes it.
                model.refreshSelected(gift)
            }
            .onFailure { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(CustomerGiftContract.SideEffect.ShowError(e))
            }
    }

}
