/*
 * Handles a failed category flow by first clearing the loading flag, then posting the throwable in
 * a ShowError side effect.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadFoodsWithCategoryCatch(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) {
    suspend fun FlowCollector<Result<List<FoodCategory>>>.run(e: Throwable) {
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
    }
}
