/*
 * Runs the change-table request for an order as the body of an Orbit intent. The start handler
 * sets loading when collection begins. An exception thrown upstream clears loading and posts
 * ShowError. Each emitted Result then either reloads the orders and navigates back, or clears
 * loading and posts its error.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.Syntax

internal class ChangeTableRequestIntent(private val orderId: Int, private val tableId: Int, private val model: OrderFoodViewModel) :
    suspend (Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) -> Unit {
    override suspend fun invoke(syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>) {
        // Order matters: onStart runs before the request emits, and catch sees only exceptions
        // from upstream of it, not from the collect block.
        OrderRepo.putChangingTableByTableId(orderId, tableId)
            .onStart(syntax.sendChangeTableOnStart())
            .catch { e ->
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
            }
            .collect {
                // A failed Result carries its error as a value instead of throwing, so it is
                // handled here rather than in catch.
                if (it.isSuccess) {
                    it.getOrNull() as Int
                    syntax.reduce { state.copy(isLoading = false, activeOrderIndex = -1) }
                    LogUtils.d("成功")
                    model.loadOrders()
                    // Navigation is switched onto the main dispatcher, whichever dispatcher
                    // collects the flow.
                    withContext(Dispatchers.Main) {
                        MainNav.backTo(MainDestination.OrderFood.route)
                    }
                } else {
                    it.exceptionOrNull()?.let { e ->
                        syntax.reduce { state.copy(isLoading = false) }
                        LogUtils.d("错误")
                        syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
                    }
                }
            }
    }
}
