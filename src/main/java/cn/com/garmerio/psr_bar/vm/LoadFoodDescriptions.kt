/*
 * Loads food descriptions into state, keeping the last list the flow emitted.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.network.repo.DescriptionRepo
import com.blankj.utilcode.util.LogUtils
import kotlin.jvm.internal.Ref
import org.orbitmvi.orbit.syntax.Syntax

suspend fun Syntax<BatchOrderContract.State, BatchOrderContract.SideEffect>.loadFoodDescriptions() {
    // Any failure, including one thrown by the collector, is caught here and only logged, leaving
    // state unchanged.
    val result = runCatching {
        // Starts empty, so a flow that emits nothing yields an empty list.
        val list = Ref.ObjectRef<List<Description>>().apply { this.element = emptyList() }
        DescriptionRepo.getFoodDescriptions().collect(FoodDescriptionsCollector(list))
        list.element
    }
    result.onSuccess {
        reduce {
            state.copy(foodDescriptions = it)
        }
    }.onFailure {
        LogUtils.w("loadFoodDescriptions failed: ${it.message}")
    }
}
