/*
 * Requests a page of gifts for the current keyword and routes the result through
 * GiftPageCollector. A reset always starts again at page 1.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.network.repo.CustomerGiftRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadCustomerGifts(
    syntax: Syntax<CustomerGiftContract.State, CustomerGiftContract.SideEffect>,
    reset: Boolean,
) {
    // Paging calls are dropped when no pages remain or a load is already running.
    if (!reset && (!syntax.state.hasMore || syntax.state.isLoading)) {
        return
    }
    // For example, a current page of 2 requests page 3.
    val nextPage = if (reset) 1 else syntax.state.page + 1
    CustomerGiftRepo.list(syntax.state.keyword, nextPage)
        .onStart { syntax.customerGiftsLoadStarted() }
        .catch { syntax.customerGiftsLoadFailed(it) }
        .collect(GiftPageCollector(reset, syntax, nextPage))
}
