/*
 * Handles the result of an order submission for the order screen. Either way, it clears the
 * view model's submitting flag and the state's loading flag. On success it then clears the
 * held checkout order and returns navigation to the start. On failure it posts a ShowError side
 * effect with the throwable.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal class MakeBarOrderCollector<T>(
    private val model: OrderFoodViewModel,
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) : FlowCollector<Result<Int>> {
    override suspend fun emit(value: Result<Int>) {
        value.onSuccess {
            model.isSubmitting = false
            syntax.reduce {
                state.copy(
                    isLoading = false
                )
            }
            DataHolder.checkoutOrder = null
            // Navigation is switched to Dispatchers.Main so it runs on the main thread, whatever
            // context emits the result.
            withContext (Dispatchers.Main) {
                MainNav.backToStart()
            }
        }
        value.onFailure { e ->
            model.isSubmitting = false
            syntax.reduce {
                state.copy(
                    isLoading = false
                )
            }
            syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
        }
    }
}
