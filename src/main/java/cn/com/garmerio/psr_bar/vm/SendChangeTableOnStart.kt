package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 换桌请求开始时显示加载
 */
internal fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.sendChangeTableOnStart():
    suspend FlowCollector<Result<Int>>.() -> Unit = {
    reduce { state.copy(isLoading = true) }
}
