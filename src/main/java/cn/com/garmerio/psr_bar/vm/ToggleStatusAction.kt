/*
 * Switches the selected status tab. A new index clears the orders and paging, sets loading, and
 * reloads through the view model.
 */
package cn.com.garmerio.psr_bar.vm

import org.orbitmvi.orbit.syntax.Syntax

internal class ToggleStatusAction(
    private val index: Int,
    private val viewModel: OrderViewModel
) : suspend (Syntax<OrderContract.State, OrderContract.SideEffect>) -> Unit {

    override suspend fun invoke(syntax: Syntax<OrderContract.State, OrderContract.SideEffect>) {
        val currentIndex = syntax.state.statusIndex
        // Reselecting the current tab returns early, avoiding a redundant clear and fetch.
        if (currentIndex == index) return
        syntax.reduce {
            state.copy(
                statusIndex = index,
                orders = emptyList(),
                page = 0,
                isLoading = true
            )
        }
        viewModel.loadOrders()
    }
}
