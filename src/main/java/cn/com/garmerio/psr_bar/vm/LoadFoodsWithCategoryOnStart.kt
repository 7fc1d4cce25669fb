/*
 * Marks categories as loading when the category flow starts, writing through the held syntax
 * rather than the collector it extends.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.FoodCategory
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadFoodsWithCategoryOnStart(
    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>,
) {
    suspend fun FlowCollector<Result<List<FoodCategory>>>.run() {
        syntax.reduce { state.copy(isLoading = true) }
    }
}
