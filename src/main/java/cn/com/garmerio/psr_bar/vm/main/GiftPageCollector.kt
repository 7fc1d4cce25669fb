/*
 * Folds one page of the customer gift list into the Orbit state. A successful result either
 * replaces the list (reset) or appends to it, then refreshes the total, page number, hasMore and
 * selection. A failure clears the loading flag and posts an error side effect. The reset flag and
 * page number come from loadCustomerGifts.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.data.CustomerGiftListResponse
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class GiftPageCollector(
    private val reset: Boolean,
    private val syntax: Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>,
    private val nextPage: Int,
) : FlowCollector<Result<CustomerGiftListResponse>> {
    override suspend fun emit(value: Result<CustomerGiftListResponse>) {
        if (value.isSuccess) {
            val data = value.getOrThrow()
            val giftList =
                if (reset) {
                    data.gifts
                } else {
                    // Appending keeps earlier pages, so the list grows by one page per successful
                    // call.
                    syntax.state.customerGifts + data.gifts
                }
            // On reset, keep the current selection if it is still listed, otherwise pick the first gift
            val selectedGift =
                if (reset) {
                    giftList.firstOrNull { it.id == syntax.state.selectedGift?.id }
                        ?: giftList.firstOrNull()
                } else {
                    // Paging further never changes the selection.
                    syntax.state.selectedGift
                }
            syntax.reduce {
                // hasMore compares the loaded count with the server total. For example, 40 loaded
                // of 45 means more pages remain.
                state.copy(
                    isLoading = false,
                    customerGifts = giftList,
                    total = data.total,
                    page = nextPage,
                    hasMore = giftList.size < data.total,
                    selectedGift = selectedGift,
                )
            }
        } else {
            value.exceptionOrNull()?.let {
                // Loading is cleared before the error is posted, so a failed request does not
                // leave isLoading stuck at true.
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(CustomerGiftContract.SideEffect.ShowError(it))
            }
        }
    }
}
